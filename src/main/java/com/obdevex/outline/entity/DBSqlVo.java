/*
 * Request body carrying connection details plus a list of SQL statements, each a separate string,
 * for batch execution.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @Description: 批量执行SQL的请求参数
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DBSqlVo {

    private String host;
    private String db;
    private String user;
    private String pwd;
    private List<String> sqlList;
}
