/*
 * execute calls onStart, then starts a thread that runs send and the parser. send joins the base
 * URL with the task's url, posts the JSON body if one is set, and returns the body of a 2xx
 * answer. An IOException becomes a NETWORK error; any other exception, such as a bad status or a
 * parse failure, becomes SERVER. The outcome is posted to the main thread, where the error or
 * success listener runs first and onFinnish after. All setters must be called before execute,
 * since the worker thread reads the fields directly.
 */
package com.ixridor.sdk.network.base.ito.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request, sent on its own thread. The url is relative to the base URL in the system
 * property ixridor.ad.url. onStart is called from execute(); the result and then onFinnish are
 * posted to the main thread. A task is used once.
 */
public abstract class NetworkTask<T> {
    public static final String BASE_URL_PROPERTY = "ixridor.ad.url";
    public static final String DEFAULT_BASE_URL = "http://adx.adserver.example/";

    public interface ResponseParser<T> {
        T parse(String response) throws Exception;
    }

    private final NetworkRequest.Method mMethod;
    private final String mUrl;
    private final ResponseParser<T> mParser;
    private String mJsonEntity;
    private String mUserAgent;
    private SuccessListener<T> mSuccessListener;
    private ErrorListener mErrorListener;
    private LoadingStateListener mLoadingStateListener;

    protected NetworkTask(NetworkRequest.Method method, String url, ResponseParser<T> parser) {
        mMethod = method;
        mUrl = url;
        mParser = parser;
    }

    public void setJsonEntity(String json) {
        mJsonEntity = json;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setSuccessListener(SuccessListener<T> listener) {
        mSuccessListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setLoadingStateListener(LoadingStateListener listener) {
        mLoadingStateListener = listener;
    }

    public void execute() {
        // The Handler is bound to the main looper, so the callbacks run on the main thread
        // whichever thread calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (mLoadingStateListener != null) mLoadingStateListener.onStart(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkResponse<T> response = null;
                NetworkError error = null;
                // The IOException catch must stay before the general one. For example, a refused
                // connection gives NETWORK, while HTTP 404 or malformed JSON gives SERVER.
                try {
                    response = new NetworkResponse<>(mParser.parse(send()));
                } catch (IOException e) {
                    error = new NetworkError(NetworkError.Type.NETWORK);
                } catch (Exception e) {
                    error = new NetworkError(NetworkError.Type.SERVER);
                }
                // Final copies let the anonymous Runnable capture the outcome.
                final NetworkResponse<T> result = response;
                final NetworkError failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error takes precedence, so the success listener never sees a null
                        // response from a failed run.
                        if (failure != null) {
                            if (mErrorListener != null) mErrorListener.onError(NetworkTask.this, failure);
                        } else if (mSuccessListener != null) {
                            mSuccessListener.onSuccess(NetworkTask.this, result);
                        }
                        if (mLoadingStateListener != null) mLoadingStateListener.onFinnish(NetworkTask.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the body of a 2xx answer; any other status is thrown as a server error.
     */
    private String send() throws Exception {
        // The base and the relative url are joined as plain strings, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + mUrl).openConnection();
        try {
            connection.setRequestMethod(mMethod.name());
            if (mUserAgent != null) connection.setRequestProperty("User-Agent", mUserAgent);
            if (mJsonEntity != null) {
                // setDoOutput must be set before getOutputStream. A body is written only when a
                // JSON entity was set.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(mJsonEntity.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division checks the status class: 204 gives 2 and passes, while 302 gives 3
            // and 500 gives 5, and both throw.
            if (status / 100 != 2) throw new IllegalStateException("HTTP " + status);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The body is read in 4 KB chunks until read returns -1.
            for (int count; (count = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // The connection is released even when a status check or read throws.
            connection.disconnect();
        }
    }
}
