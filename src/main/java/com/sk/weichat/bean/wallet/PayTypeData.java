/*
 * Response wrapper holding the list of BankBean payment options in the field named bancks.
 */
package com.sk.weichat.bean.wallet;

import java.util.ArrayList;

public class PayTypeData {
    public ArrayList<BankBean> bancks;

    public ArrayList<BankBean> getBancks() {
        return bancks;
    }
}
