/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which cannot be had: only the members
 * the app calls. It makes the request for real through OkHttp on a worker thread (OkHttp's URL
 * parser percent-encodes non-ASCII characters and spaces) and delivers the callback on the main
 * thread; a non-2xx answer goes to onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    /** One client for all requests, so that they share its connection pool and threads. */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private int timeout = 15000;
    private int soTimeout = 15000;
    private int retryCount = 0;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /** Answers are not cached by this stand-in. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configRequestRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
        final OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS).build();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HttpException error = null;
                String body = null;
                for (int attempt = 0; attempt <= retryCount && body == null; attempt++) {
                    try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful()) {
                            error = new HttpException(response.code(), response.message());
                            break;
                        }
                        body = response.body().string();
                    } catch (IOException | IllegalArgumentException e) {
                        error = new HttpException(e);
                    }
                }
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.result != null) {
                            callBack.onSuccess(info);
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
