package com.evbetor.iapp.records;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the records tests: the screen opened next, a shown text clicked, a text read. */
final class Views {

    private Views() {
    }

    /** The screen an item of the account centre (the main screen's third tab) opens, set up. */
    static <T extends Activity> T fromAccountCentre(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabSelected(2);
        TestSupport.waitUntil(() -> main.findViewById(itemId) != null);
        main.findViewById(itemId).performClick();
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /** The activity that from (or, when null, the application) started last, set up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the shown TextView under root that shows the text. */
    static void click(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (TestSupport.shownTexts(((ViewGroup) root).getChildAt(i)).contains(text)) {
                    click(((ViewGroup) root).getChildAt(i), text);
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
