/*
 * Sends form-encoded POSTs through one shared OkHttp client with 10-second connect and read
 * timeouts. okhttpPost runs the blocking post on a new thread. It hands the result to the callback
 * through a main-looper Handler, so UI-thread callers never block and the callback can touch
 * views. On an IOException the callback gets the exception's text in place of a body.
 */
package com.ixnevio.gamecenter.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the SDK's servers. The user id goes in the query as "userid" (already encoded), the
 * content as a form body.
 */
public class HttpConnect {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public void okhttpPost(Context ctx, final String url, final String userId, final String content, final CallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, userId, content);
                } catch (IOException e) {
                    result = e.toString();
                }
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking; the answer's body whatever its status.
     */
    public String post(String url, String userId, String content) throws IOException {
        String target = userId == null ? url : url + (url.contains("?") ? "&" : "?") + "userid=" + userId;
        Request request = new Request.Builder().url(target).post(RequestBody.create(FORM, content)).build();
        // try-with-resources closes the response and frees its connection once the body has been
        // read into a string.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
