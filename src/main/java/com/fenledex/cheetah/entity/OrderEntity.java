package com.fenledex.cheetah.entity;

/**
 * Holds only an order's id, as text.
 */
public class OrderEntity {
    public String orderID;
}
