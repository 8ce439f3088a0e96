/*
 * Shows short toasts through one shared Toast built on the application context; later calls
 * replace its text and show it again rather than creating new toasts.
 */
package com.evbetor.iapp.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
  private static Toast toast;

  public static void showToast(Context context, CharSequence text) {
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    } else {
      toast.setText(text);
    }
    toast.show();
  }
}
