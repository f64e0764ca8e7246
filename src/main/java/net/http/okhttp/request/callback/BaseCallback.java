/*
 * Bridges OkHttp's background callbacks to main-thread methods. A subclass supplies parse, which
 * turns the body JSON into R, and the app then receives onResponse(R) or onError. Network
 * failures, errors while reading the body and exceptions from parse all end in onError.
 */
package net.http.okhttp.request.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the server's JSON answer (its data as dataClass) and hands it, or the failure, to the main thread.
 */
public abstract class BaseCallback<T, R> implements Callback {
    /**
     * Bound to the main looper whichever thread creates the callback, so every post runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-private so the two parse implementations can read it.
     */
    final Class<T> dataClass;

    BaseCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    abstract R parse(JSONObject json);

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    @Override
    public void onFailure(Call call, IOException e) {
        // Posted rather than called directly, so the error handler may touch views.
        mainHandler.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The HTTP status is never checked, so only the body decides the outcome. A body that
            // is not JSON, or one that parse cannot handle, throws and goes to onError.
            R result = parse(JSON.parseObject(response.body().string()));
            mainHandler.post(() -> onResponse(result));
        } catch (Exception e) {
            mainHandler.post(() -> onError(call, e));
        }
    }
}
