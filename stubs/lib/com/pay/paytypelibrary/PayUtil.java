// Stand-in for com.pay.paytypelibrary (PayUtil), which no registry serves; plain stand-in, not rebuilt:
// there is no cashier here and nothing is ever paid. CashierPay logs the order number and tells the user the
// payment was not completed; no result reaches the activity, as when a user backs out of the cashier.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayUtil {
    private static final String TAG = "PayUtil";

    private PayUtil() {
    }

    public static void CashierPay(Activity activity, String json) {
        String orderNo = "";
        try {
            orderNo = json == null ? "" : new JSONObject(json).optString("mer_order_no");
        } catch (JSONException e) {
            Log.w(TAG, "order is not JSON", e);
        }
        Log.i(TAG, "no cashier available, order " + orderNo + " not paid");
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show());
        }
    }
}
