/*
 * launch reads the class named in an intent's component and builds that activity, so any screen
 * the app starts can be opened the way the system would. start follows the chain from the launcher
 * intent, taking each newly started intent from the application until none is left. texts walks
 * the resulting view tree depth first and records every visible, non-empty TextView.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.TestUtil;
import com.yw.utils.App;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as Android does. The host creates the
 * Application of the manifest ({@link App}); this opens the manifest's launcher activity, lets the
 * main looper run (the 1.5 s splash), opens each screen the app starts, and prints the screen that
 * shows with its visible texts. The stand-in backend runs; the proxy settings come from surefire.
 * <p>
 * {@code mvn -q test -Dtest=StartApp -Dstart=1} prints; in the normal suite it is the start test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestUtil.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = launch(intent);
        assertEquals(Loading.class, first.getClass());
        Activity screen = first;
        // At most five hops are followed. Each hop idles 1.5 s so that a delayed start, such as
        // the splash's, can fire, and the loop stops as soon as no new activity was started.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // The intent is taken from the application, so a start from whichever screen is
            // current is found.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = launch(next);
        }
        // The last screen reached must be LoginMode.
        assertEquals(LoginMode.class, screen.getClass());
        // Output is printed only when the start property is set. Otherwise the test just checks
        // where the chain ends.
        if (System.getProperty("start") != null) {
            StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
            texts(screen.getWindow().getDecorView(), out);
            System.out.print(out);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity, so a wrong
        // component fails at once.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group drops its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
