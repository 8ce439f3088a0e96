/*
 * Rewrites each outgoing request with app, device and authorization headers, then passes it down
 * the OkHttp chain. The bearer value is mutable state shared by every call that goes through this
 * interceptor.
 */
package com.evbetor.iapp.data.source.remote;

import android.os.Build;

import com.evbetor.iapp.common.config.AppInfo;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    private String authToken = "";

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Removing and then adding replaces any Accept or User-Agent the request already had; the
        // device model is URL-encoded so the header value stays plain ASCII.
        Response response = chain.proceed(
                chain.request()
                        .newBuilder()
                        .removeHeader("Accept")
                        .addHeader("Accept", "application/vnd.api.v1.0+json; charset: utf-8")
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", "ReaderApp/Android " +
                                URLEncoder.encode(Build.MODEL, "utf-8"))
                        .addHeader("X-App-Version", AppInfo.appVersion)
                        .addHeader("X-App-Fc", AppInfo.appFc)
                        .addHeader("X-App-Fc2", AppInfo.appFc2)
                        .addHeader("X-Device-Time", "" + System.currentTimeMillis())
                        .addHeader("Authorization", authToken)
                        .build());
        return response;
    }

    public void setAuthToken(String authToken) {
        // The stored value keeps its prefix, so setting "abc" makes getAuthToken return "Bearer
        // abc", and a null token becomes "Bearer null".
        this.authToken = String.format("Bearer %s", authToken);
    }
}
