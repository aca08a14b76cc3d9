/*
 * Builds Result objects: success always carries code 200 and message SUCCESS, failure code 400
 * with no data.
 */
package com.obdevex.outline.beans;

/**
 * @Description: 生成统一返回结果
 **/
public class ResultGenerator {

    //  成功，携带数据
    public static Result getSuccessResult(Object data) {
        return new Result(200, "SUCCESS", data);
    }

    //  失败，携带错误信息
    public static Result getFailResult(String message) {
        return new Result(400, message, null);
    }
}
