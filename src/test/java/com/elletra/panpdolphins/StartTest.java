/*
 * Starts the app from WaitingActivity under two storage states. With the card removed, it must
 * warn with nosdcard and finish without starting anything. With a temporary folder as the card,
 * the first start must copy the three built-in wallpapers and their thumbnails and write an
 * install stamp. A second start over the same folder must leave the files alone.
 */
package com.elletra.panpdolphins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void withoutStorageTheWarningShowsAndOkFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // setup() carries the launcher through create, start and resume, so the warning is already
        // showing.
        WaitingActivity launcher = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nosdcard),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle a second of main-looper time so work posted by the OK button, including the finish,
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void firstStartCopiesTheWallpapersAndALaterStartSkipsTheCopy() throws Exception {
        File sdcard = tmp.newFolder("sdcard");
        Imgone imgone = AppRun.startToImgone(sdcard);

        File root = AppRun.appRoot();
        // The app root is a folder named after the package on the mounted card.
        assertEquals(new File(sdcard, "com.elletra.panpdolphins"), root);
        for (String name : new String[]{"wp01.jpg", "wp02.jpg", "wp03.jpg"}) {
            assertTrue(name, new File(root, "img/" + name).isFile());
            assertTrue(name, new File(root, "Thumb/sm_" + name).isFile());
        }
        assertEquals("1.01", new String(Files.readAllBytes(new File(root, "install.txt").toPath())));
        // The caption is position/count, two spaces, then the size: picture 1 of the 3 copied,
        // 240x400.
        assertEquals("1/3  (240x400)",
                ((TextView) imgone.findViewById(R.id.tv_img_desc)).getText().toString());

        // the stamp matches this version: a second start copies nothing and opens Imgone
        File removed = new File(root, "img/wp02.jpg");
        assertTrue(removed.delete());
        imgone = AppRun.startToImgone(sdcard);
        assertFalse(removed.exists());
        // The count fell to 2, so the deleted file was not copied again and the list is read from
        // the folder.
        assertEquals("1/2  (240x400)",
                ((TextView) imgone.findViewById(R.id.tv_img_desc)).getText().toString());
    }
}
