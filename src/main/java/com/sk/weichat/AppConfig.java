/*
 * Builds every server address used by the app from one configurable config address. Each API
 * endpoint is computed once, when an AppConfig object is constructed.
 */
package com.sk.weichat;

/**
 * The server's addresses. CONFIG_URL is a setting (the system property weichat.config.url); the
 * API lives under CONFIG_URL without "/config".
 */
public class AppConfig {
    public static String CONFIG_URL = System.getProperty("weichat.config.url", "http://localhost:8092/config");

    /**
     * These instance fields are computed at construction, so changing CONFIG_URL later leaves an
     * existing AppConfig unchanged. String.replace removes every "/config" in the address, not
     * only a trailing one.
     */
    private final String apiUrl = CONFIG_URL.replace("/config", "");
    public final String payTypeListUrl = apiUrl + "/pay/type/list";
    public final String balanceBuyUrl = apiUrl + "/jinyou/buy/balance";
    public final String bankRechargeUrl = apiUrl + "/jinyou/buy/bank";
    public final String jinYouInfoUrl = apiUrl + "/jinyou/info";
    public final String aliPayOrderUrl = apiUrl + "/alipay/order";
    public final String withdrawUrl = apiUrl + "/user/withdraw";
    public final String updatePayPasswordUrl = apiUrl + "/user/update/payPassword";
    public final String bindBankCardUrl = apiUrl + "/bank/bind";
    public final String USER_GET_URL = apiUrl + "/user/get";
    public final String NEARBY_USER = apiUrl + "/nearby/user";
    public final String AVATAR_URL = apiUrl + "/avatar";
}
