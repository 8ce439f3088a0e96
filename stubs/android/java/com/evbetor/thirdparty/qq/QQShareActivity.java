// Stand-in for the QQ share part of the app's third-party module (com.evbetor.thirdparty, not in
// this project; sharing needs the QQ app and a registered app id): nothing is shared, and the
// user is told that QQ is not installed.
package com.evbetor.thirdparty.qq;

import android.content.Context;
import android.widget.Toast;

public final class QQShareActivity {
    private QQShareActivity() {
    }

    public static void shareToQQ(Context context, String title, String description, String url, String imageUrl) {
        Toast.makeText(context, "您未安装QQ，无法分享", Toast.LENGTH_SHORT).show();
    }

    public static void shareToQzone(Context context, String title, String description, String url, String imageUrl) {
        Toast.makeText(context, "您未安装QQ，无法分享到QQ空间", Toast.LENGTH_SHORT).show();
    }
}
