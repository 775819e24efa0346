package com.fenledex.cheetah.entity;

/**
 * One user entry; every field, registerTime included, is text.
 */
public class ShareUserEntity {
    public String mobile;
    public String mail;
    public String registerTime;
    public String userNames;
}
