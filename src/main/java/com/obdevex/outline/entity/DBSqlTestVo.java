/*
 * Request body for a single SQL statement plus the connection details (host, database, user,
 * password) it runs against.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: explain及预览outline的请求参数
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DBSqlTestVo {

    private String host;
    private String db;
    private String user;
    private String pwd;
    private String sql;
}
