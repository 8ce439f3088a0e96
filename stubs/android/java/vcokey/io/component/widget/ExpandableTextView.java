// Replacement for the vcokey component library's ExpandableTextView (not served by any registry):
// a TextView cut to three lines until toggled; the toggle views show only when the text is
// longer than that and are selected while it is expanded.
package vcokey.io.component.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;
    private final List<View> toggleViews = new ArrayList<>();
    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addToggleView(View view) {
        if (!toggleViews.contains(view)) toggleViews.add(view);
    }

    public void toggle() {
        expanded = !expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        boolean overflow = width > 0 && new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount() > COLLAPSED_LINES;
        int lines = overflow && !expanded ? COLLAPSED_LINES : Integer.MAX_VALUE;
        if (getMaxLines() != lines) setMaxLines(lines);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (View view : toggleViews) {
            int visibility = overflow ? VISIBLE : GONE;
            if (view.getVisibility() != visibility) view.setVisibility(visibility);
            view.setSelected(expanded);
        }
    }
}
