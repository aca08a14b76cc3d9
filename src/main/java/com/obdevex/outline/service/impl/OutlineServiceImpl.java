/*
 * Implements the service over plain JDBC. Each public method opens a fresh connection through
 * DBHelper.getConn with the supplied credentials, runs the caller's SQL, maps result columns by
 * position into entity objects, and closes the connection through DBHelper.closeconn before
 * returning. The list queries let SQLException reach the caller. The execution methods catch it
 * and instead return a fixed Chinese message or a fail Result that carries the exception text.
 */
package com.obdevex.outline.service.impl;

import com.obdevex.outline.beans.DBHelper;
import com.obdevex.outline.beans.Result;
import com.obdevex.outline.beans.ResultGenerator;
import com.obdevex.outline.entity.ExplainDTO;
import com.obdevex.outline.entity.Outline;
import com.obdevex.outline.entity.PreviewDTO;
import com.obdevex.outline.entity.SeqIndex;
import com.obdevex.outline.entity.WarningDTO;
import com.obdevex.outline.service.OutlineService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component that declares no fields, so each call works only with its own
 * local connection and statements.
 */
@Component
public class OutlineServiceImpl implements OutlineService {


    @Override
    public List<Outline> findByALL(String sql, String host, String db, String user, String pwd) throws SQLException {
        //  创建集合
        List<Outline> lists = new ArrayList<>();
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        // A null connection is turned into an exception before the try, so the finally block below
        // is only reached with a real connection.
        if (conn == null) throw new SQLException("数据库连接失败");
        try {
            //  定义SQL执行管理对象
            PreparedStatement ps = conn.prepareStatement(sql);
            //  执行查询，获取结果集
            ResultSet rs = ps.executeQuery();
            //  遍历结果集，将结果集的每条记录封装成Outline对象，然后存储到集合中
            while (rs.next()){
                Outline outline = new Outline();
                // Columns are read by position, so the caller's SQL must return id, schema,
                // digest, digest text, type, scope, state, position and hint in exactly this
                // order.
                outline.setId(rs.getInt(1));
                outline.setSchema(rs.getString(2));
                outline.setDigest(rs.getString(3));
                outline.setDigestText(rs.getString(4));
                outline.setType(rs.getString(5));
                outline.setScope(rs.getString(6));
                outline.setState(rs.getString(7));
                outline.setPosition(rs.getInt(8));
                outline.setHint(rs.getString(9));

                lists.add(outline);
            }
        } finally {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
        }
        //  返回集合
        return lists;
    }

    /**
     * Maps the caller's query as a twelve-column plan table, then reads the session warnings on
     * the same connection, and returns both under the keys explain and warning.
     */
    @Override
    public Map test_explain(String sql, String host, String db, String user, String pwd) throws SQLException {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        //  创建实体类集合
        List<ExplainDTO> lists = new ArrayList<>();
        List<WarningDTO> lists1 = new ArrayList<>();

        Map map = new HashMap();

        //  数据库执行对象
        PreparedStatement ps = null;
        //  数据库执行对象
        PreparedStatement ps1 = null;
        try {
            // Here the null check sits inside the try, so the thrown exception passes through the
            // catch below, which calls closeconn before rethrowing.
            if (conn == null) throw new SQLException("数据库连接失败");
            //  数据库执行对象
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()){
                //  创建explain对象
                ExplainDTO explainDTO = new ExplainDTO();
                //  将查询出来的每一个字段赋值给指定的对象
                explainDTO.setId(rs.getInt(1));
                // Columns two to twelve are all read as strings, including numeric ones such as
                // rows and filtered, so they are passed on as the server formats them.
                explainDTO.setSelectType(rs.getString(2));
                explainDTO.setTable(rs.getString(3));
                explainDTO.setPartitions(rs.getString(4));
                explainDTO.setType(rs.getString(5));
                explainDTO.setPossibleKeys(rs.getString(6));
                explainDTO.setKey(rs.getString(7));
                explainDTO.setKeyLen(rs.getString(8));
                explainDTO.setRef(rs.getString(9));
                explainDTO.setRows(rs.getString(10));
                explainDTO.setFiltered(rs.getString(11));
                explainDTO.setExtra(rs.getString(12));
                //  将每一个对象添加到集合
                lists.add(explainDTO);
            }

            // SHOW WARNINGS reports on the most recent statement of this session, so it must run
            // on the same connection right after the first query; on a new connection it would not
            // see those warnings.
            ps1 = conn.prepareStatement("show warnings");
            ResultSet rs1 = ps1.executeQuery();
            while(rs1.next()){
                WarningDTO warningDTO = new WarningDTO();
                warningDTO.setLevel(rs1.getString(1));
                warningDTO.setCode(rs1.getString(2));
                warningDTO.setMessage(rs1.getString(3));
                lists1.add(warningDTO);
            }
            // On a normal return both keys are present, holding empty lists when a query yields no
            // rows.
            map.put("explain",lists);
            map.put("warning",lists1);
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            //  返回查询出来的数据
            return map;
        } catch (SQLException throwables) {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            // The original SQLException is rethrown after the connection is closed, so the caller
            // sees the real cause.
            throw throwables;
        }
    }

    @Override
    public List<PreviewDTO> preview_outline(String sql, String host, String db, String user, String pwd) throws SQLException {
        //  创建实体类集合
        List<PreviewDTO> lists = new ArrayList<>();
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        if (conn == null) throw new SQLException("数据库连接失败");
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while(rs.next()){
                PreviewDTO previewDTO = new PreviewDTO();
                // Expects six columns in the order schema, digest, block type, block name, block
                // and hint.
                previewDTO.setSCHEMA(rs.getString(1));
                previewDTO.setDIGEST(rs.getString(2));
                previewDTO.setBLOCKTYPE(rs.getString(3));
                previewDTO.setBLOCKNAME(rs.getString(4));
                previewDTO.setBLOCK(rs.getString(5));
                previewDTO.setHINT(rs.getString(6));
                lists.add(previewDTO);
            }
        } finally {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
        }
        return lists;
    }

    @Override
    public String query_outline(String sql,String host, String db, String user, String pwd) {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        PreparedStatement ps = null;
        try {
            // Because the null check is inside the try, a failed connection becomes the fixed
            // failure string rather than an exception.
            if (conn == null) throw new SQLException("数据库连接失败");
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            String result = null;
            // Only the last row's second column survives. For rows (a, x) and (b, y) the result is
            // y, and with no rows it stays null.
            while(rs.next()){
                result = rs.getString(2);
            }
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return result;
        } catch (SQLException throwables) {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return "单条语句查询失败";
        }
    }

    @Override
    public String call_outline(String sql, String host, String db, String user, String pwd) {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host, db, user, pwd);
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            // execute accepts any kind of statement and its boolean result is ignored, so success
            // means only that no SQLException was thrown.
            ps.execute();
            DBHelper.closeconn(conn);
            return "单条语句执行成功";
        } catch (SQLException exception) {
            DBHelper.closeconn(conn);
            return "单条语句执行失败";
        }
    }




    //  在已有连接上单条查询SQL，返回第二列的值（不关闭连接）
    public String query_outline_test(String sql,Connection conn) {

        // The caller keeps ownership of conn, which lets call_outlines_setClient read session
        // settings without losing the character set it just applied.
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            String result = null;
            while(rs.next()){
                result = rs.getString(2);
            }
            return result;
        } catch (SQLException throwables) {
            // Errors come back as the fixed failure text instead of an exception, so the caller's
            // batch still runs afterwards.
            return "单条语句查询失败";
        }
    }

    //  执行SQL
    @Override
    public Result call_outlines(List<String> sqlList, String host, String db, String user, String pwd) {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        Statement ps = null;
        try {
            if (conn == null) throw new SQLException("数据库连接失败");
            ps = conn.createStatement();
            // All statements are sent together by executeBatch on one Statement. The per-statement
            // update counts it returns are discarded.
            for (String sql : sqlList) {
                ps.addBatch(sql);
            }
            ps.executeBatch();
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return ResultGenerator.getSuccessResult("执行成功");
        } catch (SQLException throwables) {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            // The fail Result carries the exception's toString, which is its class name followed
            // by its message.
            return ResultGenerator.getFailResult(throwables.toString());
        }
    }

    //  执行SQL（加了字符集）
    @Override
    public Result call_outlines_setClient(List<String> sqlList, String host, String db, String user, String pwd,String sqlSetClient) {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        Statement ps = null;
        PreparedStatement ps1 = null;
        try {
            if (conn == null) throw new SQLException("数据库连接失败");
            //  设置字符集
            ps1 = conn.prepareStatement(sqlSetClient);
            // The character-set statement must run before the batch on the same connection,
            // because session settings apply only to the connection that set them.
            ps1.execute();

            //  验证字符集是否设置成功
            String sqlQuery = "show VARIABLES LIKE 'character_set_client'";
            // SHOW VARIABLES returns a name column and a value column, so reading column two gives
            // the value; a row (character_set_client, utf8mb4) yields utf8mb4.
            String clientReuslt = query_outline_test(sqlQuery,conn);
            // The value is only printed and does not affect whether the batch runs.
            System.out.println("================" + clientReuslt + "============");

            //  创建完成后，执行SQL
            ps = conn.createStatement();
            for (String sql : sqlList) {
                ps.addBatch(sql);
            }
            ps.executeBatch();
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return ResultGenerator.getSuccessResult("执行成功");
        } catch (SQLException throwables) {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return ResultGenerator.getFailResult(throwables.toString());
        }
    }

    //  验证数据库连接状态
    @Override
    public Result dbstate(String host, String db, String user, String pwd) {
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db, user, pwd);
        // The connection serves only as a probe and is closed at once. The state is judged solely
        // by whether getConn returned null, and no query is sent.
        if (conn != null) {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
            return ResultGenerator.getSuccessResult("数据库连接成功");
        }
        return ResultGenerator.getFailResult("数据库连接失败");

    }


    @Override
    public List<SeqIndex> findBykeyName(String sql, String host, String db, String user, String pwd) throws SQLException {
        //  创建集合
        List<SeqIndex> lists = new ArrayList<>();
        //  创建一个数据库连接
        Connection conn = DBHelper.getConn(host,db,user,pwd);
        if (conn == null) throw new SQLException("数据库连接失败");
        try {
            //  定义SQL执行管理对象
            PreparedStatement ps = conn.prepareStatement(sql);
            //  执行查询，获取结果集
            ResultSet rs = ps.executeQuery();
            //  遍历结果集，将每条记录的索引名封装成SeqIndex对象，然后存储到集合中
            while (rs.next()){
                SeqIndex seqIndex = new SeqIndex();
                // Only the third column of each row is kept as the key name. Repeated names are
                // not merged, so a name that appears in several rows appears that many times in
                // the list.
                seqIndex.setKeyName(rs.getString(3));

                lists.add(seqIndex);
            }
        } finally {
            //  关闭数据库连接
            DBHelper.closeconn(conn);
        }
        //  返回集合
        return lists;
    }
}
