/*
 * Applies one WebView configuration: JavaScript on, app cache stored in a directory from
 * CacheDirectories, zoom controls and zoom off, a fixed user agent, and removal of three named
 * JavaScript interfaces.
 */
package com.evbetor.iapp.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evbetor.iapp.common.config.CacheDirectories;

public class WebViewUtils {

  /**
   * setting for Webview. caution: some setting will be harmful to app security.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public static void setupWebSettings(WebView view) {
    WebSettings settings = view.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setAppCachePath(CacheDirectories.getDirectory("hai/cache").getAbsolutePath());
    settings.setDisplayZoomControls(false);
    settings.setBuiltInZoomControls(false);
    settings.setUserAgentString("BookReaderApp/Android");
    settings.setSupportZoom(false);
    // Runs only below API 18 (JELLY_BEAN_MR2), where the WebView can still save passwords.
    if (Build.VERSION_CODES.JELLY_BEAN_MR2 > Build.VERSION.SDK_INT) {
      settings.setSavePassword(false);
    }

    // 禁止导致未知漏洞的js交互
    removeJavascriptInterfaces(view);
  }

  /**
   * 禁止导致未知漏洞的js交互
   */
  public static void removeJavascriptInterfaces(WebView view) {
    // Removes any bridge objects registered under these names, so page script cannot call them.
    view.removeJavascriptInterface("searchBoxJavaBridge_");
    view.removeJavascriptInterface("accessibility");
    view.removeJavascriptInterface("accessibilityTraversal");
  }
}
