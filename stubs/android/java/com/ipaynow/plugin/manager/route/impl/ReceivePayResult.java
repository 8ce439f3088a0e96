// Stand-in for the ipaynow payment SDK's ReceivePayResult (not served by any registry): receives
// the result of a pay.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
