package com.elletra.panpdolphins;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the app as its users start it and waits on the host for what it hands on. */
public class AppRun {

    /** Mounts the storage card at sdcard; the start makes its folders there. */
    public static void mount(File sdcard) {
        // The start reads this root when it makes the app's folders, so mount must run before the
        // launcher is built.
        WaitingActivity.strSysRoot = sdcard.getAbsolutePath() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The app's folder on the card, once a start has run. */
    public static File appRoot() {
        return new File(WaitingActivity.strAppRootFull);
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        // Up to 300 rounds: each advances the paused main looper 100 ms and sleeps 20 ms real time
        // so background threads can progress.
        for (int i = 0; i < 300 && !(done = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("waited too long", done);
    }

    /** The next activity that activity starts, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity also
        // takes it off the started list.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull(intent);
        // setup runs the create, start and resume steps before the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher with the card mounted at sdcard and opens what it hands on to. */
    public static Imgone startToImgone(File sdcard) throws InterruptedException {
        mount(sdcard);
        WaitingActivity launcher = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        Intent next = nextStarted(launcher);
        return open(Imgone.class, next);
    }
}
