// Stand-in for cn.jiguang.verifysdk (JVerificationInterface), which no registry serves; plain stand-in, not rebuilt:
// there is no carrier one-tap sign-in service here, so loginAuth always reports failure (code 6001,
// "no carrier network", no operator) on the main looper.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class JVerificationInterface {
    private static final int CODE_FAILED = 6001;

    private JVerificationInterface() {
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(CODE_FAILED, "no carrier network", ""));
        }
    }
}
