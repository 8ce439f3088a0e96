// Stand-in for the WeChat sign-in part of the app's third-party module (com.evbetor.thirdparty,
// not in this project; WeChat sign-in needs the WeChat app and a registered app id). The screen
// that newInstance opens reports at once that sign-in was not completed, through the
// "WECHAT_LOGIN" local broadcast (extra "result" false) the caller listens for, and closes.
package com.evbetor.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class Wechat extends Activity {
    public static Intent newInstance(Context context) {
        return new Intent(context, Wechat.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "微信登录不可用", Toast.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("WECHAT_LOGIN").putExtra("result", false));
        finish();
    }
}
