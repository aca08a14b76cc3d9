/*
 * Holds one entry of the list test_preview_outline returns from preview_outline, with
 * Lombok-generated accessors and constructors.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PreviewDTO {

    private String SCHEMA;
    private String DIGEST;
    private String BLOCKTYPE;
    private String BLOCKNAME;
    private String BLOCK;
    private String HINT;
}
