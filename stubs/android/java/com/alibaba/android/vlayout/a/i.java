// Replacement for vlayout's LinearLayoutHelper (not served by any registry), under the short name
// the bookstore adapters use: one item per row, with the paddings of LayoutHelper (c).
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.c;

public class i extends c {
}
