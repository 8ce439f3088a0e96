// Stand-in for the ipaynow payment SDK's IpaynowPlugin (billing; not served by any registry). No
// payment is made: every pay answers the receiver at once with respCode 02, not paid.
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public final class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        ResponseParams response = new ResponseParams();
        response.respCode = "02";
        response.respMsg = "现在支付不可用，未支付";
        receiver.onIpaynowTransResult(response);
    }
}
