// Stand-in for the QQ share part of the app's third-party module (com.evbetor.thirdparty, not in
// this project; sharing needs the QQ app and a registered app id): nothing is shared, and the
// user is told that QQ sharing is not available.
package com.evbetor.thirdparty.qq;

import android.content.Context;
import android.widget.Toast;

public final class QQShareActivity {
    private QQShareActivity() {
    }

    public static void shareToQQ(Context context, String title, String description, String url, String imageUrl) {
        Toast.makeText(context, "QQ分享不可用", Toast.LENGTH_SHORT).show();
    }

    public static void shareToQzone(Context context, String title, String description, String url, String imageUrl) {
        Toast.makeText(context, "QQ空间分享不可用", Toast.LENGTH_SHORT).show();
    }
}
