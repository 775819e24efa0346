/*
 * status is text, so compare it as a string, for example "2".
 */
package com.fenledex.cheetah.entity;

/**
 * One withdrawal. status "0" not requested, "1" requested, "2" paid out.
 */
public class Share2WithdrawnEntity {
    public String date;
    public String withdrawnAmount;
    public String status;
}
