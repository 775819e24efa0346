/*
 * imageID and payType are ints; a new object has isChecked false until the list sets it.
 */
package com.fenledex.cheetah.entity;

/**
 * One pay channel. payUrl is the address the order is posted to; isChecked is the list's own
 * selection, not sent by the server.
 */
public class PayTypeEntity {
    public String payName;
    public String payDesc;
    public int imageID;
    public int payType;
    public String payUrl;
    public boolean isChecked;
}
