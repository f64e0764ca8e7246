/*
 * Result of a recharge: the fee as a string and the new balance as a number.
 */
package com.sk.weichat.bean.wallet;

public class RechargeData {
    public String tranFee;
    public double balance;

    public String getTranFee() {
        return tranFee;
    }

    public double getBalance() {
        return balance;
    }
}
