/*
 * Maps GET /index in a view-returning controller; the handler returns an empty view name.
 */
package com.obdevex.outline.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class ApiController {
    @GetMapping("/index")
    public String index(){
        return "";
    }


}
