// Replacement for the vcokey network library's ClientConfig (not served by any registry): the
// OkHttp Dns that ApiClient gives its client; it resolves names with the system resolver.
package com.vcokey.network;

import okhttp3.Dns;

public final class ClientConfig {
    private ClientConfig() {
    }

    public static Dns create() {
        return Dns.SYSTEM;
    }
}
