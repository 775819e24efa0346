package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the order in orderEntity.
 */
public class OrderResponseEntity {
    public int code;
    public String msg;
    public OrderEntity orderEntity;
}
