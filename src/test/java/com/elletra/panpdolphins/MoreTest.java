/*
 * Drives the More screen against a local LibraryServer that serves a temporary folder, and tests
 * MultiDown and Down directly against the same server. Each test gets a fresh server and a fresh
 * app run ending on More, and the server is stopped afterwards. Tests move More to a picture's
 * page by handing a URL to its WebViewClient, then trigger set_wallpaper. They then poll until the
 * background work shows up in the app root, the wallpaper shadow, a toast or a dialog.
 */
package com.elletra.panpdolphins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import host.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** More wallpapers: the online library (its stand-in on 127.0.0.1) and the download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File pictures;
    private LibraryServer library;
    private More more;

    @Before
    public void openMore() throws Exception {
        // The server lists this folder on every request, so files written here later, as by
        // libraryFile, are served too.
        pictures = tmp.newFolder("library");
        Bitmap dolphin = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        dolphin.eraseColor(0xFF1976D2);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "dolphin.jpg"))) {
            dolphin.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // base() reads the bound port, so start must come before any follow or base call.
        library = new LibraryServer(pictures);
        library.start();

        Imgone imgone = AppRun.startToImgone(tmp.newFolder("sdcard"));
        imgone.findViewById(R.id.btn_more_wallpaper).performClick();
        // Under Robolectric the More button only records the started intent, which is then built
        // into the More activity.
        more = AppRun.open(More.class, AppRun.nextStarted(imgone));
    }

    @After
    public void stopLibrary() {
        library.stop();
    }

    /** The user follows a link of the library's pages. */
    private void follow(String path) {
        WebView web = more.findViewById(R.id.web);
        // Calls the client's URL hook directly instead of loading a page, so More's handling of a
        // followed link runs on this thread before the next step.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, library.base() + path);
    }

    @Test
    public void setWallpaperDownloadsThePictureOfItsPageAndSetsIt() throws Exception {
        follow("/indexT_dolphin.jpg.html");
        shadowOf(more).clickMenuItem(R.id.set_wallpaper);

        WallpaperManager wallpapers = WallpaperManager.getInstance(more);
        // Setting happens off the test thread, so poll for the system bitmap and then for the
        // success toast.
        AppRun.waitUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        String done = more.getString(R.string.success_setwp);
        AppRun.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File root = AppRun.appRoot();
        // The server sends the file's bytes unchanged, so the saved copy must match exactly, with
        // a thumbnail named sm_ plus the name in Thumb.
        assertArrayEquals(Files.readAllBytes(new File(pictures, "dolphin.jpg").toPath()),
                Files.readAllBytes(new File(root, "img/dolphin.jpg").toPath()));
        assertTrue(new File(root, "Thumb/sm_dolphin.jpg").isFile());
    }

    @Test
    public void backDuringTheDownloadStopsItWithoutAThumbnail() throws Exception {
        follow("/indexT_dolphin.jpg.html");
        shadowOf(more).clickMenuItem(R.id.set_wallpaper);
        // Run the queued main-looper work so the progress dialog is up before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back again and again from the start, so the progress loop sees it before the 100%
        AppRun.waitUntil(() -> {
            more.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            return !progress.isShowing();
        });
        File root = AppRun.appRoot();
        // A stopped download must leave no picture, no thumbnail and no wallpaper.
        assertFalse(new File(root, "img/dolphin.jpg").exists());
        assertFalse(new File(root, "Thumb/sm_dolphin.jpg").exists());
        assertNull(shadowOf(WallpaperManager.getInstance(more)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aPageWithoutAPictureShowsTheError() throws Exception {
        // The server answers 404 for a page whose picture is not in the folder.
        follow("/indexT_missing.jpg.html");
        shadowOf(more).clickMenuItem(R.id.set_wallpaper);
        String error = more.getString(R.string.msg_error);
        // The failure appears as the progress dialog's message, not as a separate dialog.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && error.equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(new File(AppRun.appRoot(), "img/missing.jpg").exists());
    }

    @Test
    public void setWallpaperIsOfferedOnlyOnAPicturesPage() {
        RoboMenu menu = new RoboMenu(more);
        more.onCreateOptionsMenu(menu);
        more.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.set_wallpaper).isVisible());

        follow("/indexT_dolphin.jpg.html");
        // Only prepare runs again, so visibility is recomputed from the page just followed.
        more.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.set_wallpaper).isVisible());
    }

    private byte[] libraryFile(String name) throws Exception {
        // Seeded, so the bytes are the same each run; 10001 = 3 × 3333 + 2, so three equal ranges
        // are impossible and the two extra bytes must still arrive.
        byte[] bytes = new byte[10001];
        new Random(7).nextBytes(bytes);
        Files.write(new File(pictures, name).toPath(), bytes);
        return bytes;
    }

    @Test
    public void multiDownJoinsItsThreeRangesIntoTheSameBytes() throws Exception {
        byte[] bytes = libraryFile("parts.bin");
        File parts = tmp.newFolder("parts");
        File joined = new File(tmp.getRoot(), "joined.bin");

        MultiDown download = new MultiDown(3, library.base() + "/pics/parts.bin",
                joined.getAbsolutePath(), parts.getAbsolutePath() + "/");
        // The total size is already known before start().
        assertEquals(bytes.length, download.getFileTotalSize());
        download.start();
        AppRun.waitUntil(() -> download.getPercntInt() >= 100);
        assertArrayEquals(bytes, Files.readAllBytes(joined.toPath()));
        // Joining removes every part file.
        assertEquals(0, parts.list().length);
    }

    @Test
    public void multiDownOfALinkItCannotOpenEndsWithoutJoining() {
        File joined = new File(tmp.getRoot(), "joined.bin");
        // A URL without a scheme cannot be opened; run() is called on this thread, so the attempt
        // is over when it returns.
        MultiDown download = new MultiDown(3, "pics/parts.bin", joined.getAbsolutePath(),
                tmp.getRoot() + "/");
        download.run();
        assertEquals(0, download.getPercntInt());
        assertFalse(joined.exists());
    }

    @Test
    public void aPausedDownWaitsAndLowersItsFlagOnceDone() throws Exception {
        byte[] bytes = libraryFile("one.bin");
        File part = new File(tmp.getRoot(), "one.x");
        // Part number 1, bytes 0 to 10000 inclusive, the same inclusive end the server's Range
        // handling uses.
        Down down = new Down(1, 0, bytes.length - 1, library.base() + "/pics/one.bin",
                part.getAbsolutePath());
        // Pausing before start keeps the thread waiting; half a second later the flag is up and
        // nothing is written.
        down.runIntercept(true);
        down.start();
        Thread.sleep(500);
        assertTrue(down.isFlag());
        assertEquals(0, part.length());

        // Releasing the pause lets the fetch finish; then the flag drops and the part holds every
        // byte.
        down.runIntercept(false);
        AppRun.waitUntil(() -> !down.isFlag());
        assertArrayEquals(bytes, Files.readAllBytes(part.toPath()));
    }
}
