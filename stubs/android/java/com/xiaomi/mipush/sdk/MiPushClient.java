// Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry; there is no push
// service here): the device is never registered, so it has no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
