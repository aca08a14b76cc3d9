/*
 * Declares the outline service operations. Each method takes the SQL text (or a list of
 * statements) together with host, database, user and password, so connection details travel with
 * every call. Query methods return mapped rows, while execution methods return a status string or
 * a Result.
 */
package com.obdevex.outline.service;

import com.obdevex.outline.beans.Result;
import com.obdevex.outline.entity.Outline;
import com.obdevex.outline.entity.PreviewDTO;
import com.obdevex.outline.entity.SeqIndex;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface OutlineService {

    //  查询outline列表展示
    List<Outline> findByALL(String sql,String host, String db, String user, String pwd) throws SQLException;

    /**
     * Returns one string value read from the query result rather than a list of rows.
     */
    String query_outline(String sql,String host, String db, String user, String pwd);

    //  解释计划及警告信息
    Map test_explain(String sql,String host, String db, String user, String pwd) throws SQLException;

    //  预览Outline
    List<PreviewDTO> preview_outline(String sql,String host, String db,String user, String pwd) throws SQLException;

    //  批量执行Outline
    Result call_outlines(List<String> sqlList,String host, String db,String user, String pwd);

    //  验证数据库连接状态
    Result dbstate(String host,String db,String user,String pwd);

    //  单条执行SQL
    String call_outline(String sql, String host, String db, String user, String pwd);

    //  批量执行Outline(加了字符集)
    Result call_outlines_setClient(List<String> sqlList,String host, String db,String user, String pwd,String sqlSetClient);

    /**
     * Returns one SeqIndex per row of the caller's query.
     */
    List<SeqIndex> findBykeyName(String sql,String host, String db, String user, String pwd) throws SQLException;
}
