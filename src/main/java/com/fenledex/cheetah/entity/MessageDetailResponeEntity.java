package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and one MessageEntity.
 */
public class MessageDetailResponeEntity {
    public int code;
    public String msg;
    public MessageEntity messageEntity;
}
