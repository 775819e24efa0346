/*
 * price stays text, so its decimals are kept exactly as the server wrote them.
 */
package com.fenledex.cheetah.entity;

/**
 * A private-line product of area dqid. price is per day, a decimal string.
 */
public class ProEntity {
    public int id;
    public int dqid;
    public String name;
    public String price;
    public int svip;
}
