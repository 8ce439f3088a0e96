// Stand-in for the Alipay SDK's PayTask (billing; not served by any registry). No payment is
// made: every order answers resultStatus 6001, not paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付宝支付不可用，未支付");
        result.put("result", "");
        return result;
    }
}
