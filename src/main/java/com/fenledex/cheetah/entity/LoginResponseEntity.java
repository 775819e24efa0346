package com.fenledex.cheetah.entity;

/**
 * Login reply holding code, msg, the lock flag and the user's details.
 */
public class LoginResponseEntity {
    public int code;
    public String msg;
    /**
     * 1 when the account is locked.
     */
    public int isLocked;
    public UserEntity userEntity;
}
