package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the payment instructions in thirdPayEntity.
 */
public class ThirdPayResponseEntity {
    public int code;
    public String msg;
    public ThirdPayEntity thirdPayEntity;
}
