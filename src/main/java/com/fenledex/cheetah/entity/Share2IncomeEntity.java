package com.fenledex.cheetah.entity;

/**
 * One income report row; every figure, amounts included, is text.
 */
public class Share2IncomeEntity {
    public String date;
    public String registerNum;
    public String rechargeAmount;
    public String income;
}
