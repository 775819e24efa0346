package com.fenledex.cheetah.entity;

/**
 * One registration report row; as in the income row, every field is text.
 */
public class Share2RegisteredEntity {
    public String date;
    public String registerNum;
    public String rechargeNum;
    public String income;
}
