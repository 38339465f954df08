/*
 * Posts a JSON string through one shared OkHttp client and reports the outcome through MyCallBack,
 * running the callback methods on the main thread. PostWithJson chooses its path by the calling
 * thread: on the main thread it enqueues the call, and on any other thread it executes the call
 * synchronously and blocks. Both paths end in deliver, which reads the whole body into memory,
 * closes the response and passes the result to onMain. onMain runs a task on the main thread and,
 * when called from another thread, waits for that task to finish.
 */
package com.melnetia.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON提交。在调用线程上请求，回调在主线程执行，回调结束后方法才返回
 * （在主线程上调用时改为异步请求）。
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance lazily under the class lock, so all callers share one client with its
     * 10 s connect timeout, 20 s read timeout and connection pool.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void PostWithJson(String url, String body, final MyCallBack callBack) {
        final Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        // A blocking execute on the main thread would stall the UI and is rejected by Android, so
        // here onLoadingBefore runs inline, the call is enqueued, and the method returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onLoadingBefore(request);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callBack, request, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    deliver(callBack, request, response, null);
                }
            });
            return;
        }
        // From a background thread, onLoadingBefore runs on the main thread and is waited for, so
        // it comes before the result callback.
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onLoadingBefore(request);
            }
        });
        try {
            // execute blocks this thread until the response arrives. deliver then waits for the
            // callback on the main thread, so PostWithJson returns only after the callback has
            // run.
            deliver(callBack, request, client.newCall(request).execute(), null);
        } catch (IOException e) {
            deliver(callBack, request, null, e);
        }
    }

    private void deliver(final MyCallBack callBack, final Request request, Response response, final Exception error) {
        Response buffered = null;
        Exception failure = error;
        if (response != null) {
            try {
                ResponseBody body = response.body();
                // The body is copied into memory so the callback can read it on the main thread
                // after the connection is closed. A read error turns the outcome into a failure.
                buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
            } catch (IOException e) {
                failure = e;
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                response.close();
            }
        }
        final Response result = buffered;
        final Exception e = failure;
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null result means there was no response or the body read failed. Statuses
                // 200–299 go to onSuccess and all other statuses go to onError.
                if (result == null) {
                    callBack.onFailure(request, e);
                } else if (result.isSuccessful()) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onError(result);
                }
            }
        });
    }

    /** 在主线程执行，并等待执行完毕 */
    private void onMain(final Runnable runnable) {
        // When already on the main thread, the task runs inline. Posting it and then waiting would
        // deadlock, because the main looper cannot run the posted task while its own thread is
        // waiting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // The wait is capped at 60 seconds. After a timeout or an interrupt the caller moves
            // on, and the posted task may still run later.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * onLoadingBefore is called first, then one of onSuccess for a 2xx status, onError for any
     * other status, or onFailure when there is no usable response.
     */
    public interface MyCallBack {
        void onLoadingBefore(Request request);

        void onSuccess(Response response);

        void onError(Response response);

        void onFailure(Request request, Exception e);
    }
}
