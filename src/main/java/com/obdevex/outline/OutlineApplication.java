/*
 * Boots the Spring application with Swagger 2 enabled and DataSource auto-configuration excluded,
 * so no database pool is built at startup; the endpoints instead take connection details on each
 * request.
 */
package com.obdevex.outline;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * @Description: 程序启动类
 **/
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class })
@EnableSwagger2
@ServletComponentScan("com.obdevex.outline.config.SqlFilter")
public class OutlineApplication {
    public static void main(String[] args) {
        SpringApplication.run(OutlineApplication.class, args);
    }
}
