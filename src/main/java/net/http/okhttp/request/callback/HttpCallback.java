/*
 * Parses an answer whose data field is a single object of dataClass and keeps resultCode and
 * resultMsg beside it. The data is null when the field is absent.
 */
package net.http.okhttp.request.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class HttpCallback<T> extends BaseCallback<T, ObjectResult<T>> {
    public HttpCallback(Class<T> dataClass) {
        super(dataClass);
    }

    @Override
    ObjectResult<T> parse(JSONObject json) {
        return new ObjectResult<>(json, json.getObject("data", dataClass));
    }
}
