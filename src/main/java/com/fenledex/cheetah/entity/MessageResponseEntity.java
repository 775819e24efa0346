package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Reply holding code, msg and a list of MessageEntity.
 */
public class MessageResponseEntity {
    public int code;
    public String msg;
    public List<MessageEntity> messageEntityList;
}
