/*
 * ObjectResult whose data is a list, so answers that carry a list share the same code and message
 * handling.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ArrayResult<T> extends ObjectResult<List<T>> {
    public ArrayResult(JSONObject json, List<T> data) {
        super(json, data);
    }
}
