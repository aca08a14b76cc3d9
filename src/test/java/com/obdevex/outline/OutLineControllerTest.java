/*
 * Exercises the outline HTTP endpoints on a server started at a random port, using the outline.db
 * settings for every request. Requests carry connection details either as query parameters through
 * post or as a JSON body through callOutline and postJson, and checks read the code, message and
 * data fields of the returned map. Table setup and read-back go straight to the database through
 * exec and query on their own DBHelper connection. Outline rows are seeded by sending
 * insertOutline statements through call_outline, and several tests take the first listed outline
 * as the one just inserted.
 */
package com.obdevex.outline;

import com.obdevex.outline.beans.DBHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 各接口经HTTP在运行的服务上测试，数据库为 stubs/mariadb.sh 启动的替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OutLineControllerTest {

    @Autowired
    private TestRestTemplate rest;

    /**
     * These settings are used both in requests to the server and in direct JDBC access.
     */
    @Value("${outline.db.host}")
    private String host;
    @Value("${outline.db.name}")
    private String db;
    @Value("${outline.db.user}")
    private String user;
    @Value("${outline.db.pwd}")
    private String pwd;

    @Test
    void dbstate() {
        // Empty extra params means the configured credentials; a wrong password must come back as
        // a body with code 400.
        assertEquals(200, post("/outline/dbstate", "").get("code"));
        Map result = rest.postForObject("/outline/dbstate?host={h}&db={d}&user={u}&pwd=wrong", null, Map.class, host, db, user);
        assertEquals(400, result.get("code"));
    }

    @Test
    void getIndex() throws SQLException {
        // Recreated so the table has exactly the primary key and idx_name, in the order asserted
        // below.
        exec("DROP TABLE IF EXISTS t_index", "CREATE TABLE t_index (id INT PRIMARY KEY, name VARCHAR(20), KEY idx_name (name))");
        List<Map> keys = (List<Map>) post("/outline/get_index", "&tableName=t_index").get("data");
        assertEquals(List.of("PRIMARY", "idx_name"), keys.stream().map(k -> k.get("keyName")).toList());
    }

    @Test
    void callOutline() throws SQLException {
        // Dropped first so the table is empty and the read-back sees exactly 7.
        exec("DROP TABLE IF EXISTS t_call");
        Map result = callOutline("CREATE TABLE IF NOT EXISTS t_call (id INT PRIMARY KEY)", "REPLACE INTO t_call VALUES (7)");
        assertEquals(200, result.get("code"));
        assertEquals("7", query("SELECT id FROM t_call"));

        // A misspelled keyword is rejected, and the database's syntax error text is passed through
        // in message.
        result = callOutline("SELEC 1");
        assertEquals(400, result.get("code"));
        assertTrue(((String) result.get("message")).contains("You have an error in your SQL syntax"));
    }

    @Test
    void getOutlineList() {
        // Both rows go in through one batch; the later one must be listed first and with the
        // larger id.
        callOutline(insertOutline("list_a", "SELECT 1"), insertOutline("list_b", "SELECT 1"));
        List<Map> outlines = outlines();
        assertEquals("list_b", outlines.get(0).get("digest"));
        assertEquals("list_a", outlines.get(1).get("digest"));
        assertTrue((Integer) outlines.get(0).get("id") > (Integer) outlines.get(1).get("id"));
    }

    @Test
    void testPreviewOutline() {
        // Only outlines whose digest text matches the previewed SQL come back, so the id-based
        // query matches none.
        callOutline(insertOutline("preview", "SELECT * FROM t_index WHERE name = ?"));
        List<Map> previews = (List<Map>) postJson("/outline/test_preview_outline", "SELECT * FROM t_index WHERE name = ?").get("data");
        assertFalse(previews.isEmpty());
        previews.forEach(p -> assertEquals("preview", p.get("digest")));
        assertEquals(List.of(), postJson("/outline/test_preview_outline", "SELECT * FROM t_index WHERE id = ?").get("data"));
    }

    @Test
    void deleteIdOutline() {
        callOutline(insertOutline("delete", "SELECT 2"));
        List<Map> outlines = outlines();
        // The two newest outlines, sent together as one comma-separated id parameter.
        Object a = outlines.get(0).get("id");
        Object b = outlines.get(1).get("id");
        assertEquals(200, post("/outline/delete_id_outline", "&id=" + a + "," + b).get("code"));
        outlines().forEach(o -> assertNotEquals("delete", o.get("digest")));

        // A non-numeric id must be answered with code 400.
        assertEquals(400, post("/outline/delete_id_outline", "&id=x").get("code"));
    }

    @Test
    void updateOutlineState() {
        callOutline(insertOutline("state", "SELECT 3"));
        Object id = outlines().get(0).get("id");
        assertEquals(200, post("/outline/update_outline_state", "&id=" + id + "&state=N").get("code"));
        assertEquals("N", outlines().get(0).get("state"));
    }

    @Test
    void testOutline() throws SQLException {
        // IF NOT EXISTS keeps the table across runs; idx_name lets the equality lookup use that
        // key.
        exec("CREATE TABLE IF NOT EXISTS t_explain (id INT PRIMARY KEY, name VARCHAR(20), KEY idx_name (name))");
        Map data = (Map) postJson("/outline/test_outline", "SELECT * FROM t_explain WHERE name = 'a'").get("data");
        Map plan = ((List<Map>) data.get("explain")).get(0);
        assertEquals("t_explain", plan.get("table"));
        assertEquals("idx_name", plan.get("key"));
        // Plan values arrive as strings, including filtered, and each warning carries its code as
        // a string.
        assertEquals("100.0", plan.get("filtered"));
        assertEquals("1003", ((List<Map>) data.get("warning")).get(0).get("code"));

        // A missing table makes the explain fail, which must yield code 400.
        assertEquals(400, postJson("/outline/test_outline", "SELECT * FROM t_missing").get("code"));
    }

    @Test
    void pages() {
        // The index page must link to the Swagger UI, and the API docs must list the outline
        // endpoints.
        ResponseEntity<String> index = rest.getForEntity("/index", String.class);
        assertEquals(200, index.getStatusCodeValue());
        assertTrue(index.getBody().contains("swagger-ui.html"));
        String docs = rest.getForObject("/v2/api-docs", String.class);
        assertTrue(docs.contains("/outline/get_outlineList") && docs.contains("/outline/test_outline"));
    }

    /**
     * Arguments are placed between single quotes as they are, so they must not contain a quote
     * themselves.
     */
    private String insertOutline(String digest, String digestText) {
        return "INSERT INTO mysql.outline (Schema_name, Digest, Digest_text, Type, Scope, Position, Hint) VALUES ('"
                + db + "', '" + digest + "', '" + digestText + "', 'USE INDEX', '', 1, 'idx_name')";
    }

    private List<Map> outlines() {
        return (List<Map>) post("/outline/get_outlineList", "").get("data");
    }

    private Map post(String path, String params) {
        // Credentials are URI template variables and get encoded; params is appended as it is and
        // must start with &.
        return rest.postForObject(path + "?host={h}&db={d}&user={u}&pwd={p}" + params, null, Map.class, host, db, user, pwd);
    }

    private Map callOutline(String... sqlList) {
        // Copied into a HashMap because the Map.of result rejects put.
        Map<String, Object> body = new HashMap<>(Map.of("host", host, "db", db, "user", user, "pwd", pwd));
        body.put("sqlList", List.of(sqlList));
        return rest.postForObject("/outline/call_outline", body, Map.class);
    }

    private Map postJson(String path, String sql) {
        return rest.postForObject(path, Map.of("host", host, "db", db, "user", user, "pwd", pwd, "sql", sql), Map.class);
    }

    private void exec(String... sqlList) throws SQLException {
        // A null from a failed getConn would surface here as a NullPointerException.
        try (Connection conn = DBHelper.getConn(host, db, user, pwd); Statement st = conn.createStatement()) {
            for (String sql : sqlList) {
                st.execute(sql);
            }
        }
    }

    private String query(String sql) throws SQLException {
        try (Connection conn = DBHelper.getConn(host, db, user, pwd); ResultSet rs = conn.createStatement().executeQuery(sql)) {
            // Reads the first column of the first row; an empty result makes getString throw.
            rs.next();
            return rs.getString(1);
        }
    }
}
