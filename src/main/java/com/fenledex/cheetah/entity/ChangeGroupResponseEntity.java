package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the details of the change.
 */
public class ChangeGroupResponseEntity {
    public int code;
    public String msg;
    public ChangeGroupEntity changeGroupEntity;
}
