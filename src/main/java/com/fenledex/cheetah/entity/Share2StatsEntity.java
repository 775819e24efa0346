/*
 * Money figures are floats, the registration count is an int, and tgurl is text.
 */
package com.fenledex.cheetah.entity;

/**
 * Referral figures: tyj balance, yyj withdrawn, nyj income today, nzc registered today, tgurl the
 * invitation link.
 */
public class Share2StatsEntity {
    public float tyj;
    public float yyj;
    public float nyj;
    public int nzc;
    public String tgurl;
}
