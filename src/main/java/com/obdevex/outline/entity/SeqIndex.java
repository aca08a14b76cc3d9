/*
 * Carries a single index key name; getIndex returns a list of these built from SHOW INDEX.
 */
package com.obdevex.outline.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 索引名称
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SeqIndex {

    private String KeyName;
}
