package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and an int onlineID.
 */
public class SSConnectResponseEntity {
    public int code;
    public String msg;
    public int onlineID;
}
