/*
 * Parses an answer whose data field is a JSON array into a list of dataClass.
 */
package net.http.okhttp.request.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

public abstract class ListCallback<T> extends BaseCallback<T, ArrayResult<T>> {
    public ListCallback(Class<T> dataClass) {
        super(dataClass);
    }

    @Override
    ArrayResult<T> parse(JSONObject json) {
        // The data field is read back as a string and parsed again. A missing field gives a null
        // list.
        return new ArrayResult<>(json, JSON.parseArray(json.getString("data"), dataClass));
    }
}
