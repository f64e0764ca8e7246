/*
 * Shared session state for all screens. On construction it fires one request for the server
 * config; on resultCode 1 it stores maxReCharge, minReCharge and criticalFee as preference floats.
 * A failed request leaves any previously stored values in place. The logged-in user is parsed
 * lazily from stored JSON and then cached. The access token is reread from preferences on every
 * getSelfStatus call.
 */
package com.sk.weichat.ui.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.User;
import com.sk.weichat.util.PreferenceUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import okhttp3.Call;

/**
 * The session: the user and token that login saved ("loginUser", "accessToken"), and the server's
 * addresses. At start it reads the server's config and keeps the withdraw fee settings.
 */
public class CoreManager {
    private final Context context;
    /**
     * Built from the CONFIG_URL current at construction, so that property must be set before the
     * application starts.
     */
    private final AppConfig config = new AppConfig();
    private User self;

    public CoreManager(Context context) {
        this.context = context;
        HttpRequestBuilder.get().url(AppConfig.CONFIG_URL).build().execute(new HttpCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onResponse(ObjectResult<JSONObject> result) {
                if (result.getResultCode() != 1) {
                    return;
                }
                for (String key : new String[]{"maxReCharge", "minReCharge", "criticalFee"}) {
                    // fastjson's getFloatValue yields 0 for a missing key, so a config lacking one
                    // of these keys stores 0.
                    PreferenceUtil.putFloat(context, key, result.getData().getFloatValue(key));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    public User getSelf() {
        // The stored JSON is parsed only once. Later changes to the stored loginUser are not seen
        // by this instance. In-place edits such as setBalance live only in memory.
        if (self == null) {
            self = JSON.parseObject(PreferenceUtil.getString(context, "loginUser"), User.class);
        }
        return self;
    }

    public UserStatus getSelfStatus() {
        return new UserStatus(PreferenceUtil.getString(context, "accessToken"));
    }

    public AppConfig getConfig() {
        return config;
    }

    public static class UserStatus {
        public final String accessToken;

        UserStatus(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
