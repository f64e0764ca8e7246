/*
 * Wallet data returned by the jinYouInfoUrl request and handed to BuyJinyouActivity. The balance
 * and rate stay as the strings the server sent.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

public class JinYouBean implements Serializable {
    public String cnyBalance;
    public String cnyBuyJinYouRate;

    public String getCnyBalance() {
        return cnyBalance;
    }

    public String getCnyBuyJinYouRate() {
        return cnyBuyJinYouRate;
    }
}
