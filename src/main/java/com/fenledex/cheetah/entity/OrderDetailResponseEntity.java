package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Reply holding code, msg and the list of orders.
 */
public class OrderDetailResponseEntity {
    public int code;
    public String msg;
    public List<OrderDetailEntity> orderDetailEntityList;
}
