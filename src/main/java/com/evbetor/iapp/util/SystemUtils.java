/*
 * Static helpers over Android system services. They read the battery level, screen brightness and
 * app version, start an APK download or install, show or hide the soft keyboard, and set or clear
 * immersive system-UI flags on a decor view. Each method works on its own and keeps no state
 * between calls.
 */
package com.evbetor.iapp.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;


public class SystemUtils {

  /**
   * The battery broadcast is sticky, so registering returns its current intent at once; the
   * receiver stays registered afterwards and the caller owns unregistering it. The result is level
   * over scale, so 45 of 100 gives 0.45; with no intent it reports 1.0.
   */
  public static float getBatteryLevel(Context context, BroadcastReceiver receiver) {
    Intent batteryIntent =
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (batteryIntent != null) {
      int level = batteryIntent.getIntExtra("level", -1);
      int scale = batteryIntent.getIntExtra("scale", -1);
      return level / (float) scale;
    }
    return 1.0f;
  }

  /**
   * Reads the system brightness setting, normally in the range 0 to 255, and returns 0 when the
   * setting is absent.
   */
  public static int getScreenBrightness(Context context) {
    ContentResolver resolver = context.getContentResolver();
    try {
      return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {
      return 0;
    }
  }

  /**
   * NEW_TASK lets a non-Activity context start the installer, and the read-URI grant lets the
   * installer open a content URI it does not own.
   */
  public static void installApk(Context context, Uri apkUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(intent);
  }

  /**
   * The title is also the file name under the public Downloads directory, so two downloads with
   * the same title target the same path. Both Wi-Fi and mobile networks are allowed, and the
   * notification remains after completion.
   */
  public static void downloadApk(Context context, String apkUrl, String title) {
    DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Uri uri = Uri.parse(apkUrl);
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.setMimeType("application/vnd.android.package-archive");
    request.allowScanningByMediaScanner();
    request.setTitle(title);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
    request.setNotificationVisibility(
        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
        | DownloadManager.Request.NETWORK_MOBILE);
    dManager.enqueue(request);
  }

  /**
   * Hides the navigation bar; with sticky immersive mode a swipe shows the bars briefly before
   * they hide again. Flags are written back only on KitKat and later, so below that the computed
   * value is dropped.
   */
  public static void setImmersiveMode(View decorView) {
    int uiOptions = decorView.getSystemUiVisibility();
    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

      // The status bar is only hidden up to Android O
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      }
      decorView.setSystemUiVisibility(uiOptions);
    }
  }

  /**
   * Hiding uses the view's window token and showing uses the view itself; without an input method
   * service neither happens.
   */
  public static void toggleSoftInput(View view, boolean shouldShow) {
    IBinder token = view.getWindowToken();
    InputMethodManager manager =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    if (shouldShow) {
      if (manager != null) {
        manager.showSoftInput(view, 0);
      }
    } else {
      if (manager != null) {
        manager.hideSoftInputFromWindow(token, 0);
      }
    }
  }

  // 设置屏幕亮度（0-255，255亮度最高）
  public static void setScreenBrightness(Window window, int brightness) {
    WindowManager.LayoutParams params = window.getAttributes();
    // Maps 0–255 onto the 0.0–1.0 window brightness, so 128 gives about 0.50; this affects only
    // this window, not the system setting.
    params.screenBrightness = brightness / 255f;
    window.setAttributes(params); // 设置Window Attributes
  }

  /**
   * Returns null when the package lookup fails, where getVersionCode returns 0 in the same case.
   */
  public static String getVersionName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo packInfo =
          packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return packInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Clears SYSTEM_UI_FLAG_FULLSCREEN only up to Android O, while also setting the layout and
   * low-profile flags; below KitKat nothing is written.
   */
  public static void clearImmersiveMode(View decorView) {
    int uiOptions = decorView.getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
      // The status bar is only shown again up to Android O
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
        uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
      }
      decorView.setSystemUiVisibility(uiOptions);
    }
  }

  public static int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo packInfo =
          packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return packInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
