/*
 * Uniform response body holding a numeric code, a message and a payload; Lombok generates
 * accessors and constructors.
 */
package com.obdevex.outline.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 接口统一返回结果
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Result {

    private int code;
    private String message;
    private Object data;
}
