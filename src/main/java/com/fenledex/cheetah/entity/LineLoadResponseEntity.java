/*
 * Gson model of a response whose capitalized keys, Code and Data, carry a status number and a list
 * of load entries.
 */
package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineLoadResponseEntity {
    @SerializedName("Code")
    public int code;
    @SerializedName("Data")
    public List<LineLoadEntity> lineLoadEntityList;
}
