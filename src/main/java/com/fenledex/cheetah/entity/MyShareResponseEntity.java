package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and shareData with the count and user list.
 */
public class MyShareResponseEntity {
    public int code;
    public String msg;
    public ShareDataEntity shareData;
}
