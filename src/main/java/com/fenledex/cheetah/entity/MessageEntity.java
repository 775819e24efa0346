/*
 * id is also the key MessageItemClickListener adds to the stored read-message list.
 */
package com.fenledex.cheetah.entity;

/**
 * One message: publishTime in epoch seconds, content in HTML.
 */
public class MessageEntity {
    public int id;
    public String title;
    public long publishTime;
    public String content;
}
