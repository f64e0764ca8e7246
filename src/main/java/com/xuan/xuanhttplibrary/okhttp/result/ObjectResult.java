/*
 * Holds a server answer's status fields, read from the JSON, together with data that the caller
 * parsed separately. Nothing in it changes after construction.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

/**
 * A server answer: resultCode 1 is success, anything else a refusal with resultMsg.
 */
public class ObjectResult<T> {
    private final int resultCode;
    private final String resultMsg;
    private final T data;

    public ObjectResult(JSONObject json, T data) {
        // getIntValue gives 0 when resultCode is missing, which is not the success code.
        this.resultCode = json.getIntValue("resultCode");
        // Null when the answer carries no message.
        this.resultMsg = json.getString("resultMsg");
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getData() {
        return data;
    }
}
