// Stand-in for cn.finalteam.okhttpfinal (HttpRequest), which no registry serves: downloads a URL to a file
// over OkHttp on a background thread, reporting start, progress, done or failure on the main looper.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * One plain OkHttpClient with default settings serves every download, while okhttpfinal runs
     * its requests on the client built from its global OkHttpFinal configuration, so timeouts and
     * common headers set there have no effect here.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    /** Writes the body of a successful GET of url to target (parent folders created); a failed download leaves no file. */
    public static void download(String url, final File target, FileDownloadCallback callback) {
        final FileDownloadCallback cb = callback != null ? callback : new FileDownloadCallback();
        MAIN.post(cb::onStart);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w(TAG, "bad download url: " + url, e);
            MAIN.post(cb::onFailure);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download failed: " + url, e);
                MAIN.post(cb::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + r.code());
                    }
                    save(body, target, cb);
                    MAIN.post(cb::onDone);
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + url, e);
                    if (target.exists() && !target.delete()) {
                        Log.w(TAG, "cannot delete partial file " + target);
                    }
                    MAIN.post(cb::onFailure);
                }
            }
        });
    }

    private static void save(ResponseBody body, File target, final FileDownloadCallback cb) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long total = body.contentLength();
        long done = 0;
        long startedAt = SystemClock.elapsedRealtime();
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(cb, percent, done, startedAt);
                }
            }
        }
        if (lastPercent != 100) {
            postProgress(cb, 100, done, startedAt);
        }
    }

    private static void postProgress(final FileDownloadCallback cb, final int percent, long bytes, long startedAt) {
        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startedAt);
        final long speed = bytes * 1000 / elapsed;
        MAIN.post(() -> cb.onProgress(percent, speed));
    }
}
