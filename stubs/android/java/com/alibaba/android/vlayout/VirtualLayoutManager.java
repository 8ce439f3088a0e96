// Replacement for vlayout's VirtualLayoutManager (not served by any registry): a
// GridLayoutManager whose span count and span sizes DelegateAdapter sets from its sections.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class VirtualLayoutManager extends GridLayoutManager {
    public VirtualLayoutManager(Context context) {
        super(context, 1);
    }
}
