package net.http.okhttp.request.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class HttpCallback<T> extends BaseCallback<ObjectResult<T>> {
    private final Class<T> dataClass;

    public HttpCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    ObjectResult<T> parse(JSONObject json) {
        return new ObjectResult<>(json, json.getObject("data", dataClass));
    }
}
