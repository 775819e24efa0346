/*
 * Pairs a line id with its load, which is a whole number.
 */
package com.fenledex.cheetah.entity;

/**
 * Load of one line, matched to LineEntity by id.
 */
public class LineLoadEntity {
    public int id;
    public int load;
}
