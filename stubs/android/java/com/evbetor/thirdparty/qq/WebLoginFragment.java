// Stand-in for the QQ web sign-in screen of the app's third-party module (com.evbetor.thirdparty,
// not in this project; QQ sign-in needs QQ's servers and a registered app id): it says that QQ
// sign-in is not available, posts no result, and a tap closes it.
package com.evbetor.thirdparty.qq;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WebLoginFragment extends Fragment {
    public static Fragment newInstance(String url) {
        return new WebLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setText("QQ登录不可用");
        view.setClickable(true);
        view.setOnClickListener(v -> requireFragmentManager().popBackStack());
        return view;
    }
}
