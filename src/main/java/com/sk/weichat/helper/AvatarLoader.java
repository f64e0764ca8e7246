/*
 * Loads avatar images asynchronously through one shared instance. Each call fires its own OkHttp
 * request and hands the decoded bitmap back to the main thread. There, the view's tag decides
 * whether the image is still wanted.
 */
package com.sk.weichat.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sk.weichat.MyApplication;

import net.http.okhttp.request.HttpRequestBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AvatarLoader {
    private static final AvatarLoader INSTANCE = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the user's avatar from the server into the view, unless the view has been bound to
     * another user (its tag) meanwhile. Without an avatar the view keeps what it shows.
     */
    public void displayAvatar(String nickName, String userId, ImageView view, boolean isThumb) {
        // OkHttp runs its callbacks on its own threads, so the view is touched only through this
        // main-thread handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String url = MyApplication.getInstance().getCoreManager().getConfig().AVATAR_URL + "?userId=" + userId;
        HttpRequestBuilder.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, and with it the body stream, once
                // decoding is done. A non-success status or undecodable data leaves bitmap null.
                try (Response body = response) {
                    Bitmap bitmap = body.isSuccessful() ? BitmapFactory.decodeStream(body.body().byteStream()) : null;
                    mainHandler.post(() -> {
                        // The tag check drops a stale result when a recycled view has been rebound
                        // to another userId before the download finished. Callers must therefore
                        // set the view's tag to the userId.
                        if (bitmap != null && userId.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
