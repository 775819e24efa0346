/*
 * paytype is a number; paycard and payname are free text.
 */
package com.fenledex.cheetah.entity;

/**
 * Withdrawal account: paytype 0 = Alipay, paycard the account, payname the holder's name.
 */
public class Share2WithdrawAccountEntity {
    public int paytype;
    public String paycard;
    public String payname;
}
