/*
 * Lombok data holder for a warning's level, code and message text, with generated accessors and
 * constructors.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: warning对象
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WarningDTO {

    private String Level;
    private String Code;
    private String Message;
}
