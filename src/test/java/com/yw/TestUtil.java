package com.yw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yw.database.DatabaseHelper;
import com.yw.ocwl.qchl.broadcastreceiver.NetBroadcastReceiver;
import com.yw.utils.Settings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test helpers. */
public class TestUtil {

    /**
     * Robolectric gives each test a new application, but static singletons outlive it: drop them,
     * as a new process would start without them.
     */
    public static void newProcess() throws Exception {
        Field settings = Settings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((DatabaseHelper) database.get(null)).close();
        }
        database.set(null, null);
        NetBroadcastReceiver.listeners.clear();
    }

    /** Runs the main looper until done holds (web calls answer on their own threads); 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
