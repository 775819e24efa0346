package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the configuration in configEntity.
 */
public class ConfigResponseEntity {
    public int code;
    public String msg;
    public ConfigEntity configEntity;
}
