/*
 * Collects a URL and query parameters, then sends them as one asynchronous GET through a shared
 * OkHttp client. Calls go in this order: get(), then url(), then params() and withPayPassword() as
 * needed, then build(), which only returns the same builder, then execute(). The callback passed
 * to execute parses the body. md5 also hashes the pay password before it joins the parameters.
 */
package net.http.okhttp.request;

import net.http.okhttp.request.callback.BaseCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A GET request to the app's server; the answer reaches the callback on the main thread.
 */
public class HttpRequestBuilder {
    /**
     * One client serves every request and the tests' synchronous fetches, so they share its
     * connection pool and threads.
     */
    public static final OkHttpClient client = new OkHttpClient();

    private String url;
    /**
     * A later put with the same key replaces the earlier value, so each key appears once in the
     * query.
     */
    private final Map<String, String> params = new HashMap<>();

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder params(Map<String, String> params) {
        // Adds to the parameters already present; it does not replace them.
        this.params.putAll(params);
        return this;
    }

    /**
     * The pay password never leaves the device: it goes as secret = md5(amount + md5(password)),
     * which the server checks against the hash it was given when the password was set.
     */
    public HttpRequestBuilder withPayPassword(String password, String amount) {
        // The amount string must match the server's text of it exactly, since "60.6" and "60.60"
        // give different hashes.
        params.put("secret", md5(amount + md5(password)));
        return this;
    }

    public HttpRequestBuilder build() {
        return this;
    }

    public void execute(BaseCallback<?, ?> callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL before any call is made.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // addQueryParameter percent-encodes keys and values, so Chinese text and symbols
            // arrive intact.
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        // enqueue returns at once, and the answer arrives on an OkHttp worker thread.
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(callback);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads with leading zeros, so the result
            // is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path does not occur in practice.
            throw new IllegalStateException(e);
        }
    }
}
