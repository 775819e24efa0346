package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the line data in lineData.
 */
public class LineResponseEntity {
    public int code;
    public String msg;
    public LineDataEntity lineData;
}
