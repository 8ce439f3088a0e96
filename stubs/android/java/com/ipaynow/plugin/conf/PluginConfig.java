// Stand-in for the ipaynow payment SDK's PluginConfig (not served by any registry; no payment is
// made here): only the application context it holds, which the app sets at start.
package com.ipaynow.plugin.conf;

import android.content.Context;

public final class PluginConfig {
    public static Context context;

    private PluginConfig() {
    }
}
