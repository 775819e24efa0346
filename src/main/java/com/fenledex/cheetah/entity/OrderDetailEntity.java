/*
 * price is a double, unlike the text prices elsewhere; doubleTrans can drop its trailing ".0".
 */
package com.fenledex.cheetah.entity;

/**
 * One order of the order list. status 1 = paid.
 */
public class OrderDetailEntity {
    public String orderID;
    public String orderDesc;
    public String orderTime;
    public String payType;
    public double price;
    public int status;
}
