/*
 * One payment option shown in a picker list. For "银联" its label is the bank name and card number;
 * for any other pay type the label is the pay type itself.
 */
package com.sk.weichat.bean.wallet;

import com.sk.weichat.view.picker.OptionsPickerDialog;

/**
 * A pay type: "余额", "支付宝", or "银联" with the bound card.
 */
public class BankBean implements OptionsPickerDialog.PickerItem {
    public String payType;
    public String bankName;
    public String bankCardNo;
    public String bindOrderId;
    public int bindType;

    public String getPayType() {
        return payType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBindOrderId() {
        return bindOrderId;
    }

    public int getBindType() {
        return bindType;
    }

    @Override
    public String getPickerViewText() {
        // equals is called on the literal, so a null payType does not throw; it is simply returned
        // as the null label.
        return "银联".equals(payType) ? bankName + " " + bankCardNo : payType;
    }
}
