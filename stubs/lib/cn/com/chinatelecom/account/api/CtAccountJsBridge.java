// Stand-in for cn.com.chinatelecom.account.api (CtAccountJsBridge), which no registry serves; plain stand-in,
// not rebuilt: holds the main-looper Handler the app posts messages to, which only logs what it receives.
package cn.com.chinatelecom.account.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class CtAccountJsBridge {
    public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("CtAccountJsBridge", "message what=" + msg.what + " obj=" + msg.obj);
        }
    };

    private CtAccountJsBridge() {
    }
}
