// Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt; no registry here serves it).
// There is no payment service here, so every order answers as for a user who did not pay.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 " + orderInfo + ": no payment service here, nothing was paid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "no payment service here: nothing was paid");
        return result;
    }
}
