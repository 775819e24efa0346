/*
 * The fields are public, and each getter returns one of them unchanged, so both ways read the same
 * value. A status of 0 is the only available state, and in that case statusTip need not be read.
 */
package com.fenledex.cheetah.entity;

import java.io.Serializable;

/**
 * One line area (tab). Passed between screens as a Serializable extra.
 */
public class TagEntity implements Serializable {
    public int id;
    public String name;
    /**
     * Not 0 when the area is unavailable; statusTip then says why.
     */
    public int status;
    public String statusTip;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusTip() {
        return statusTip;
    }
}
