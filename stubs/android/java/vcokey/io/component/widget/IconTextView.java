// Replacement for the vcokey component library's IconTextView (not served by any registry): a
// TextView whose compound-drawable icons can be tinted with one colour.
package vcokey.io.component.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconFilterColor(int color) {
        for (Drawable icon : getCompoundDrawables()) {
            if (icon != null) icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }
}
