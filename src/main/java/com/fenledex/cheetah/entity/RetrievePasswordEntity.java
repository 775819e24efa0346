/*
 * Both fields are text; code holds the returned token, not a code the user typed.
 */
package com.fenledex.cheetah.entity;

/**
 * The mail a reset code was sent to, and the token (authcode) the server returned for it.
 */
public class RetrievePasswordEntity {
    public String mail;
    public String code;
}
