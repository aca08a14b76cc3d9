/*
 * Holds one record of mysql.outline, a list of which getOutlineList returns; Lombok generates
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * outline表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Outline {

    private Integer Id;
    private String Schema;
    private String Digest;
    private String DigestText;
    private String Type;
    private String Scope;
    private String State;
    private Integer Position;
    private String Hint;
}
