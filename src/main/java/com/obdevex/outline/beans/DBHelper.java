/*
 * Opens and closes MySQL connections over JDBC; getConn signals a failed connect by returning null
 * rather than throwing, and closeconn accepts null.
 */
package com.obdevex.outline.beans;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * @Description: 数据库连接工具
 **/
public class DBHelper {

    //  获取数据库连接，host可带端口（如 127.0.0.1:3307），连接失败返回null
    public static Connection getConn(String host, String db, String user, String pwd) {
        String url = "jdbc:mysql://" + host + "/" + db + "?useSSL=false&allowPublicKeyRetrieval=true";
        try {
            return DriverManager.getConnection(url, user, pwd);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //  关闭数据库连接
    public static void closeconn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
