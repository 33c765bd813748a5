/*
 * Sends JSON POSTs, GETs with query parameters and multipart uploads through a lazily created
 * singleton. Each public method builds a Request inside a try that catches the
 * IllegalArgumentException a malformed URL raises, then hands it to enqueue. OkHttp runs the call
 * on its own threads, where the reply is checked and parsed; only the outcome is posted to the
 * main looper through the shared handler. Build errors, transport failures, non-2xx codes and
 * unparsable bodies all reach onError as a message string.
 */
package com.welvibex.tools.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One shared OkHttpClient. Every reply body must be a JSON object; callbacks run on the main thread.
 */
public class OkHttpUtils {

    public interface HttpCallBack {
        void onSuccess(JSONObject data);

        void onError(String meg);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                // Second check under the lock: two threads can both pass the outer one, and only
                // the first to enter creates the client.
                if (instance == null) instance = new OkHttpUtils();
            }
        }
        return instance;
    }

    public void postJson(String url, String json, HttpCallBack cb) {
        try {
            enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build(), cb);
        } catch (IllegalArgumentException e) {
            error(cb, e);
        }
    }

    public void getJson(String url, Map<String, String> params, HttpCallBack cb) {
        try {
            // HttpUrl.get throws IllegalArgumentException on a malformed URL; query parameters
            // already in url are kept and params are appended after them.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            enqueue(new Request.Builder().url(builder.build()).get().build(), cb);
        } catch (IllegalArgumentException e) {
            error(cb, e);
        }
    }

    /** Multipart form: the file goes in field "file", each param as a plain form field. */
    public void uploadFile(String url, Map<String, String> params, File file, HttpCallBack cb) {
        // A missing file or a directory is reported through the main-thread error callback instead
        // of throwing; the message reads "null" when file is null.
        if (file == null || !file.isFile()) {
            deliverError(cb, "file not found: " + file);
            return;
        }
        try {
            // The type is guessed from the extension, e.g. "a.png" gives image/png; an unknown
            // extension gives null and falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream")));
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are sent as empty fields, since the form-part call needs a
                    // non-null string.
                    body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            enqueue(new Request.Builder().url(url).post(body.build()).build(), cb);
        } catch (IllegalArgumentException e) {
            error(cb, e);
        }
    }

    private void enqueue(Request request, HttpCallBack cb) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(cb, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including the early return for
                // a non-2xx code, so the connection is released.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverError(cb, "HTTP " + response.code());
                        return;
                    }
                    // A null body becomes "", which JSONObject rejects, so it reaches onError like
                    // any reply that is not a JSON object, such as an array.
                    JSONObject json = new JSONObject(body == null ? "" : body.string());
                    handler.post(() -> cb.onSuccess(json));
                } catch (IOException | JSONException e) {
                    error(cb, e);
                }
            }
        });
    }

    private void error(HttpCallBack cb, Exception e) {
        // Some exceptions carry no message, so their toString is used instead.
        deliverError(cb, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private void deliverError(HttpCallBack cb, String message) {
        handler.post(() -> cb.onError(message));
    }
}
