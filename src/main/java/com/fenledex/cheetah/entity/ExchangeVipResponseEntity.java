package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the redemption result.
 */
public class ExchangeVipResponseEntity {
    public int code;
    public String msg;
    public ExchangeVipEntity exchangeVipEntity;
}
