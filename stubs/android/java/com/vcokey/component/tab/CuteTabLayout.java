// Replacement for the vcokey component library's CuteTabLayout (not served by any registry): the
// design library's TabLayout, a tab strip over a ViewPager (setupWithViewPager follows an adapter
// set later and refreshes on its changes).
package com.vcokey.component.tab;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class CuteTabLayout extends TabLayout {
    public CuteTabLayout(Context context) {
        super(context);
    }

    public CuteTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
