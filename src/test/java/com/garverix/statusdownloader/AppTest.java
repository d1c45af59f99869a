/*
 * Shared Robolectric base for the app tests. Before each test it fills emulated external storage
 * with a status folder and a saved-files folder, and it makes AsyncTasks run on the calling thread
 * so loading finishes within a test step. The helpers drive the app as a user would: launch the
 * main activity, build a tab's page from the pager's adapter, read the sorted names on a page, tap
 * a file to open its preview, and build whatever activity was started last.
 */
package com.garverix.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The statuses and saved files of a phone, and the user's way from the launcher to a file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    File saved = new File(Environment.getExternalStorageDirectory(), "Status Downloader Files");

    @Before
    public void phone() throws Exception {
        // Runnable::run makes AsyncTask work happen inline, so only the main looper needs idling
        // to deliver results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real JPEG is written so decoders can read it. b.gif is a byte copy of it, a JPEG under
        // a gif name.
        jpeg(new File(statuses, "a.jpg"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Files.copy(new File(statuses, "a.jpg").toPath(), new File(statuses, "b.gif").toPath());
        // c.mp4 holds only text; tests that read it as video register a track for its path with
        // ShadowMediaExtractor.
        write(new File(statuses, "c.mp4"), "video");
        // Expected on no tab, so the listing must skip other kinds of file.
        write(new File(statuses, "notes.txt"), "notes");
        // y.mp4 sits in a subfolder, and the tests expect it on the saved tab, so files below the
        // top folder count too.
        write(new File(saved, "sub/y.mp4"), "saved video");
        Files.copy(new File(statuses, "a.jpg").toPath(), new File(saved, "x.jpg").toPath());
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static void jpeg(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launch() {
        // setup takes the activity through create, start and resume, and the idle that follows
        // lets the load post its results.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** A page of the tab, made by the pager's adapter as the pager makes it. */
    static ListView page(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Each call makes a new page with a fresh adapter and a newly registered receiver, not the
        // page the pager shows.
        return (ListView) pager.getAdapter().instantiateItem(pager, tab);
    }

    static List<String> names(ListView page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++)
            names.add(((FileType) page.getAdapter().getItem(i)).name);
        // Sorted so assertions do not depend on the order in which files were listed.
        Collections.sort(names);
        return names;
    }

    /** Taps the file on the tab's page, and opens the preview that the tap starts. */
    static PreviewActivity preview(MainActivity main, int tab, String name) {
        ListView page = page(main, tab);
        int i = 0;
        while (!((FileType) page.getAdapter().getItem(i)).name.equals(name))
            i++;
        // A null view is enough here, since the click listener reads only the index.
        page.performItemClick(null, i, i);
        return started(main, PreviewActivity.class);
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so successive started calls take the started
        // activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it sees the same extras a real start
        // would pass.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
