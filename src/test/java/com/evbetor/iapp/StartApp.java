/*
 * Sets the app's configuration from system properties, starts the chosen activity and, from it, up
 * to five more, then writes out the last screen. start builds the intent, and putExtra types each
 * extra. launch creates each activity and runs it for about three seconds. printTexts walks the
 * final window's views before the decor view is drawn into a bitmap. TestSupport.server() runs
 * first, so the server is up and its base URL property is set before the first activity is built.
 */
package com.evbetor.iapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README), not a test: with Robolectric as the host it starts the API
 * server replacement, launches the launcher activity as Android would (or -Dactivity=... with
 * -Dextras=name=value,...), follows the screens it opens, prints the texts on the screen it
 * reaches and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        String name = System.getProperty("activity", "");
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // An empty activity property asks the package manager for the launcher intent. A leading
        // dot is resolved against the package name: ".ui.MainActivity" becomes packageName +
        // ".ui.MainActivity". Any other name is taken as a full class name.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(packageName)
                : new Intent().setClassName(packageName,
                        name.startsWith(".") ? packageName + name : name);
        // With no extras property, the split yields one empty entry, which has no "=" and is
        // skipped. The limit of 2 keeps later "=" in the value, so "a=b=c" gives key "a" and value
        // "b=c".
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                putExtra(intent, pair[0], pair[1]);
            }
        }

        Activity activity = launch(intent);
        for (int hops = 0; hops < 5; hops++) {
            // getNextStartedActivity removes the intent it returns, so the same screen is not
            // launched twice. Earlier activities in the chain are left as they are.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
        }

        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File png = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        // Bitmap size comes from the decor view as laid out. Under the class's qualifiers the
        // screen is 360 by 720 dp at xhdpi, two pixels per dp, so 720 by 1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Starts the activity and lets it run for a few seconds, its timers and requests included. */
    private static Activity launch(Intent intent) throws Exception {
        // The intent must name a component, as both the launch intent and setClassName do.
        // asSubclass throws ClassCastException for a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of 100 ms give about three seconds. idleFor advances the paused main
        // looper's clock so delayed posts and timers fire. The real sleep gives background threads
        // time to deliver responses to the looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return activity;
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Edit fields are TextViews, so what was typed into them is
        // printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
