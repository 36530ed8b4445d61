/*
 * Drives ImgLarge and setPhoneActivity under Robolectric. Each test starts the app on a temporary
 * card so that its images are there, registers ContactsProvider under the contacts authority and
 * fills it with four contacts. The tests check ImgLarge's size, drag scrolling and menu actions,
 * then the picker's order and filtering and the photo it writes to the data row of the tapped
 * contact's raw contact.
 */
package com.elletra.panpdolphins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import host.ContactsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Large view (ImgLarge) and contact photo (setPhoneActivity) on the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoTest {
    /**
     * The contacts table feeds the picker's list, raw_contacts links a raw contact to its contact,
     * and data holds the photo bytes in column data15.
     */
    private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");
    private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
    private static final Uri RAW_CONTACTS = Uri.parse("content://com.android.contacts/raw_contacts");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentResolver resolver;
    private String[] paths;
    /**
     * Anna's raw-contact id, the key photoOf looks up the photo row by.
     */
    private long anna;

    @Before
    public void start() throws Exception {
        // The start creates the app's folders on the card; paths takes the first two files under
        // img, whose bytes the tests read.
        AppRun.startToImgone(tmp.newFolder("sdcard"));
        File img = new File(AppRun.appRoot(), "img");
        paths = new String[]{new File(img, "wp01.jpg").getPath(), new File(img, "wp02.jpg").getPath()};
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact("Zoe", 0);
        anna = addContact("Anna", 0);
        addContact("bob@mail.com", 1);
        addContact("Yann", 1);
    }

    /** Returns the id of the contact's raw contact, which differs from the contact's id as on a phone. */
    private long addContact(String name, int starred) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred);
        long contact = Long.parseLong(resolver.insert(CONTACTS, values).getLastPathSegment());
        values = new ContentValues();
        // The raw contact's id is the contact's id plus 100, e.g. contact 2 gets raw contact 102,
        // so a photo keyed by the contact's id instead would not be found.
        values.put("_id", contact + 100);
        values.put("contact_id", contact);
        return Long.parseLong(resolver.insert(RAW_CONTACTS, values).getLastPathSegment());
    }

    private ImgLarge openLarge(int position) {
        // position selects which of the paths ImgLarge shows; 1 is the second image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgLarge.class)
                .putExtra("paths", paths).putExtra("position", position);
        return AppRun.open(ImgLarge.class, intent);
    }

    private setPhoneActivity openPicker(String image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), setPhoneActivity.class)
                .putExtra("thumb_img", image);
        return AppRun.open(setPhoneActivity.class, intent);
    }

    private static String[] names(setPhoneActivity picker) {
        ListAdapter adapter = picker.getListView().getAdapter();
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            // The adapter's items are cursor rows, read by column name.
            Cursor row = (Cursor) adapter.getItem(i);
            names[i] = row.getString(row.getColumnIndexOrThrow("display_name"));
        }
        return names;
    }

    private byte[] photoOf(long contact) {
        try (Cursor c = resolver.query(DATA, null, "raw_contact_id = ?", new String[]{"" + contact}, null)) {
            // Exactly one data row per raw contact: a second photo for the same contact has to
            // update the row, not add one.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getBlob(c.getColumnIndexOrThrow("data15"));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void largeViewScrollsAndItsMenuSetsTheWallpaper() throws Exception {
        ImgLarge large = openLarge(1);
        View image = large.findViewById(R.id.imgv_single_large);
        // Under these screen qualifiers the large image view is given a width of 240.
        assertEquals(240, image.getLayoutParams().width);
        long now = SystemClock.uptimeMillis();
        // The first move only records the start point and hides the tap hint; the scroll then
        // equals the first point minus the second, (100 - 80, 100 - 90) = (20, 10).
        large.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(View.GONE, large.findViewById(R.id.tv_click_screen).getVisibility());
        large.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 90, 0));
        assertEquals(20, image.getScrollX());
        assertEquals(10, image.getScrollY());

        shadowOf(large).clickMenuItem(R.id.set_wallpaper);
        WallpaperManager wallpapers = WallpaperManager.getInstance(large);
        // The wallpaper bitmap does not appear at once, so the test polls until the shadow holds
        // one for the system flag.
        AppRun.waitUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // WPUtil spreads it over two screen widths of a normal screen, 320x480
        assertEquals(2 * large.getResources().getDisplayMetrics().widthPixels,
                shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void setPhoneOpensTheContactPickerForTheImage() throws Exception {
        ImgLarge large = openLarge(1);
        shadowOf(large).clickMenuItem(R.id.set_phone);
        Intent picker = AppRun.nextStarted(large);
        assertEquals(setPhoneActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is handed the path of the image being shown, paths[1] for position 1.
        assertEquals(paths[1], picker.getStringExtra("thumb_img"));
    }

    @Test
    public void theListPutsStarredFirstLeavesOutMailNamesAndFilters() throws Exception {
        setPhoneActivity picker = openPicker(paths[0]);
        assertArrayEquals(new String[]{"Yann", "Anna", "Zoe"}, names(picker));

        ((TextView) picker.findViewById(R.id.search_filter)).setText("an");
        assertArrayEquals(new String[]{"Yann", "Anna"}, names(picker));
    }

    @Test
    public void aTapStoresTheImageAsPhotoInsertingThenUpdating() throws Exception {
        byte[] first = Files.readAllBytes(new File(paths[0]).toPath());
        setPhoneActivity picker = openPicker(paths[0]);
        // Item 1 is Anna because Yann comes first; the tap stores the file's bytes as they are and
        // finishes the picker.
        shadowOf(picker.getListView()).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertArrayEquals(first, photoOf(anna));

        byte[] second = Files.readAllBytes(new File(paths[1]).toPath());
        // A second picker on the same contact replaces the photo, and photoOf's one-row check
        // shows it was updated in place.
        picker = openPicker(paths[1]);
        shadowOf(picker.getListView()).performItemClick(1);
        assertArrayEquals(second, photoOf(anna));
    }

    @Test
    public void aMissingImageLeavesThePickerOpen() {
        // A path with no file: tapping the first row does not finish the picker, and the list is
        // unchanged.
        setPhoneActivity picker = openPicker(new File(tmp.getRoot(), "gone.jpg").getPath());
        shadowOf(picker.getListView()).performItemClick(0);
        assertFalse(picker.isFinishing());
        assertArrayEquals(new String[]{"Yann", "Anna", "Zoe"}, names(picker));
    }
}
