/*
 * Holds one row of an EXPLAIN result, one field per plan column from id to Extra; only Id is
 * numeric, while Rows and Filtered stay strings.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: explain对象
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExplainDTO {

    private Integer Id;
    private String SelectType;
    private String Table;
    private String Partitions;
    private String Type;
    private String PossibleKeys;
    private String Key;
    private String KeyLen;
    private String Ref;
    private String Rows;
    private String Filtered;
    private String Extra;
}
