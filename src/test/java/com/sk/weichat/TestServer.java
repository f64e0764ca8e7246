/*
 * Test helpers shared by the UI tests. start points the app's config URL at a local server on a
 * free port, and login writes the user and token into the preferences file the app reads. user and
 * fetch read the server's current state over real HTTP. await and next drive Robolectric's main
 * looper so that answers posted by BaseCallback get delivered, and text flattens a view tree for
 * assertions. start must run before login, because every URL here is derived from CONFIG_URL.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.http.okhttp.request.HttpRequestBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import stubserver.StubServer;

/**
 * Starts the server stand-in (unless -Dweichat.config.url names a running one) and does what
 * login would have done.
 */
public class TestServer {
    public static void start() throws IOException {
        if (System.getProperty("weichat.config.url") == null) {
            // Port 0 lets the system pick a free port. Every other endpoint is formed by replacing
            // /config in this URL.
            AppConfig.CONFIG_URL = "http://127.0.0.1:" + StubServer.start(0, "stubs/data.json").getAddress().getPort() + "/config";
        }
    }

    /** Saves what login saves: the user as the server has it, and the token. */
    public static void login(String userId) throws IOException {
        // The token is derived from the user id, so later calls can rebuild it without storing it.
        String token = "token-" + userId;
        JSONObject user = user(userId, token);
        // commit writes synchronously, so the values are on disk before the activity under test
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("weichat", 0).edit()
                .putString("loginUser", user.toJSONString()).putString("accessToken", token).commit();
    }

    public static JSONObject user(String userId, String token) throws IOException {
        // Returns only the data object of the answer.
        return JSON.parseObject(fetch(AppConfig.CONFIG_URL.replace("/config", "/user/get?userId=" + userId + "&access_token=" + token))).getJSONObject("data");
    }

    public static String fetch(String url) throws IOException {
        // Blocks the test thread until the whole body has been read into a string.
        return HttpRequestBuilder.client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Runs the main looper until the condition holds (an HTTP answer is posted to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep followed by a 20 ms looper advance, about 5 s
        // of wall time. The sleep gives OkHttp's threads time to post their answers.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    /** The activity that was started next, once it is, created and shown. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Peeks rather than gets, because getNextStartedActivity consumes the intent and a poll
        // with it would lose one.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every text that the view and its children show. */
    public static String text(View view) {
        if (view instanceof TextView) {
            // A TextView, which includes buttons and edit texts, ends the descent.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // The instanceof check in the loop condition makes a view that is neither a TextView nor a
        // group yield an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
