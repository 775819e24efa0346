/*
 * Gson container for a line-list response with four lists under the JSON keys shown. Any list
 * missing from the JSON stays null.
 */
package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineDataEntity {
    @SerializedName("nodelist")
    public List<LineEntity>  lineEntityList;
    @SerializedName("diqulist")
    public List<TagEntity>  tagEntityList;
    @SerializedName("proslist")
    public List<ProEntity>  prosEntityList;
    @SerializedName("dayslist")
    public List<DayEntity> daysEntityList;
}
