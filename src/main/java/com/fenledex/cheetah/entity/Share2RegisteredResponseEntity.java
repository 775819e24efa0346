package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Reply holding code, msg and the report rows under data.
 */
public class Share2RegisteredResponseEntity {
    public int code;
    public String msg;
    public List<Share2RegisteredEntity> data;
}
