package com.fenledex.cheetah.entity;

/**
 * Result of redeeming a code; every field, including price and times, is text.
 */
public class ExchangeVipEntity {
    public String exchangeCode;
    public String groupName;
    public String price;
    public String times;
    public String overTime;
}
