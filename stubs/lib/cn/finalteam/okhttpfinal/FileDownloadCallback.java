// Stand-in for cn.finalteam.okhttpfinal (FileDownloadCallback), which no registry serves: the download events
// HttpRequest.download reports on the main thread; the base methods log them.
package cn.finalteam.okhttpfinal;

import android.util.Log;

public class FileDownloadCallback {
    private static final String TAG = "FileDownload";

    public void onStart() {
        Log.d(TAG, "download started");
    }

    /** progress in percent (0-100), networkSpeed in bytes per second. */
    public void onProgress(int progress, long networkSpeed) {
        Log.v(TAG, "download " + progress + "% at " + networkSpeed + " B/s");
    }

    public void onDone() {
        Log.d(TAG, "download done");
    }

    public void onFailure() {
        Log.w(TAG, "download failed");
    }
}
