package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the figures in shareData.
 */
public class Share2StatsResponseEntity {
    public int code;
    public String msg;
    public Share2StatsEntity shareData;
}
