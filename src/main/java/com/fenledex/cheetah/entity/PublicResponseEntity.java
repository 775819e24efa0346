/*
 * Used where a reply needs nothing beyond code, msg and one text value.
 */
package com.fenledex.cheetah.entity;

/**
 * Plain server reply: code 1 is success, msg is the server's text. data carries the token of a
 * "send code" call, which the app sends back as authcode.
 */
public class PublicResponseEntity {
    public int code;
    public String msg;
    public String data;
}
