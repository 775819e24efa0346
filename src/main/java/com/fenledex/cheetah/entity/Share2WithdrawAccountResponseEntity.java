package com.fenledex.cheetah.entity;

/**
 * Reply holding code, msg and the withdrawal account in data.
 */
public class Share2WithdrawAccountResponseEntity {
    public int code;
    public String msg;
    public Share2WithdrawAccountEntity data;
}
