/*
 * Serializable, so a plan can go into an Intent or Bundle extra whole.
 */
package com.fenledex.cheetah.entity;

import java.io.Serializable;

/**
 * One row of the VIP price list. typeForList: 0 group title, 1 price row, 2 padding. The server
 * sends price and describe per package; id is the package key, the rest is set by the list.
 */
public class BuyEntity implements Serializable {
    public int id;
    public int typeForList;
    public String titleForList;
    public int groupID;
    public String price;
    public String describe;
}
