/*
 * Checks the preview screen's actions on files reached through the tabs. Save copies a status into
 * the save folder, share sends the file's path with a picture or video type, delete removes a
 * saved file, rename keeps the extension and folder, and move sends a saved file to a folder
 * picked in DirectoryChooserDialog. Status previews offer save and no more menu; saved previews
 * offer the reverse. Pages built before an action are checked afterwards to show that their lists
 * refresh through the broadcast.
 */
package com.garverix.statusdownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PreviewActivityTest extends AppTest {

    /**
     * Clicks, then idles so any posted work or broadcast runs before the next assertion.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Menu menu(PreviewActivity preview) {
        return ((BottomNavigationView) preview.findViewById(R.id.bottom_nav_view)).getMenu();
    }

    /**
     * Opens the more menu, then clicks the chosen action inside the preview's dView.
     */
    static void more(PreviewActivity preview, int action) {
        tap(preview, R.id.preview_more);
        preview.dView.findViewById(action).performClick();
        idle();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void saveCopiesStatusAndStaysOpen() throws Exception {
        MainActivity main = launch();
        // Pages are made before the save and read after it, which shows that the refresh reaches
        // pages that already exist.
        ListView pictures = page(main, 0), savedPage = page(main, 2);
        PreviewActivity preview = preview(main, 0, "a.jpg");
        // A status preview offers no more item.
        assertNull(menu(preview).findItem(R.id.preview_more));
        tap(preview, R.id.preview_save);

        assertArrayEquals(Files.readAllBytes(new File(statuses, "a.jpg").toPath()), Files.readAllBytes(new File(saved, "a.jpg").toPath()));
        assertEquals("File saved in /Status Downloader Files/a.jpg", ShadowToast.getTextOfLatestToast());
        // Saving leaves the preview open.
        assertFalse(preview.isFinishing());
        assertEquals(asList("a.jpg", "x.jpg", "y.mp4"), names(savedPage));
        // The pictures page is unchanged because the copy goes to the save folder, not the status
        // folder.
        assertEquals(asList("a.jpg", "b.gif"), names(pictures));
        assertEquals(asList("c.mp4"), names(page(main, 1)));
    }

    static void assertShares(MainActivity main, int tab, String name, String type) {
        PreviewActivity preview = preview(main, tab, name);
        tap(preview, R.id.preview_share);
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The stream extra is compared as text with the path, so the shared URI is expected to be
        // the plain path.
        assertEquals(preview.getIntent().getStringExtra("path"), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareSendsPictureOrVideo() {
        MainActivity main = launch();
        assertShares(main, 0, "a.jpg", "image/*");
        assertShares(main, 1, "c.mp4", "video/*");
    }

    @Test
    public void deleteRemovesSavedFileAndCloses() {
        MainActivity main = launch();
        ListView savedPage = page(main, 2);
        PreviewActivity preview = preview(main, 2, "x.jpg");
        // A saved preview offers no save item.
        assertNull(menu(preview).findItem(R.id.preview_save));
        more(preview, R.id.delet);

        assertFalse(new File(saved, "x.jpg").exists());
        // The page built earlier drops x.jpg after the delete.
        assertEquals(asList("y.mp4"), names(savedPage));
        assertTrue(preview.isFinishing());
    }

    static void rename(MainActivity main, String name, String newName) {
        PreviewActivity preview = preview(main, 2, name);
        more(preview, R.id.rename);
        ((EditText) preview.renameDialog.findViewById(R.id.new_name)).setText(newName);
        preview.renameDialog.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void renameKeepsExtensionAndFolder() throws Exception {
        // sub/b.gif gives a second file to rename, and sub/party.mp4 sets up a name clash for
        // y.mp4 later.
        write(new File(saved, "sub/b.gif"), "gif");
        write(new File(saved, "sub/party.mp4"), "other");
        MainActivity main = launch();
        ListView savedPage = page(main, 2);
        // x.jpg becomes party.jpg and sub/b.gif becomes sub/party.gif: the typed name carries no
        // extension, and each file stays in its folder.
        rename(main, "x.jpg", "party");
        rename(main, "b.gif", "party");
        assertEquals("gif", read(new File(saved, "sub/party.gif")));
        assertEquals(asList("party.gif", "party.jpg", "party.mp4", "y.mp4"), names(savedPage));

        // Renaming y.mp4 to party would land on sub/party.mp4, so the rename is refused with a
        // toast and both files keep their contents.
        rename(main, "y.mp4", "party");
        assertTrue(ShadowToast.showedToast("Name is already exists"));
        assertEquals("saved video", read(new File(saved, "sub/y.mp4")));
        assertEquals("other", read(new File(saved, "sub/party.mp4")));
    }

    static AlertDialog chooser() {
        // Idles first so the dialog shown by the last click exists.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog move(MainActivity main, String name, File opensAt) {
        more(preview(main, 2, name), R.id.move);
        // The chooser's title is the folder it opens at, the one that holds the file.
        assertEquals(opensAt.getPath(), shadowOf(chooser()).getTitle().toString());
        return chooser();
    }

    @Test
    public void moveGoesToTheChosenFolder() throws Exception {
        MainActivity main = launch();
        ListView savedPage = page(main, 2);
        // New folder on the chooser at saved, then OK in the name prompt, creates saved/new and
        // moves the chooser into it.
        move(main, "x.jpg", saved).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ((EditText) shadowOf(chooser()).getView()).setText("new");
        chooser().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(new File(saved, "new").getPath(), shadowOf(chooser()).getTitle().toString());
        chooser().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(saved, "new/x.jpg").exists());
        assertFalse(new File(saved, "x.jpg").exists());

        AlertDialog chooser = move(main, "y.mp4", new File(saved, "sub"));
        // sub has no subfolders, so only the up entry is listed.
        assertEquals(asList("..").toString(), asList(shadowOf(chooser).getItems()).toString());
        shadowOf(chooser).clickOnItem(0);
        // After going up, the list is the up entry and then the sorted subfolders new and sub, so
        // item 1 is new.
        assertEquals(asList("..", "new", "sub").toString(), asList(shadowOf(chooser()).getItems()).toString());
        shadowOf(chooser()).clickOnItem(1);
        chooser().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("saved video", read(new File(saved, "new/y.mp4")));
        assertEquals(asList("x.jpg", "y.mp4"), names(savedPage));

        // Moving y.mp4 to the folder it is already in leaves it there with its content.
        move(main, "y.mp4", new File(saved, "new")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("saved video", read(new File(saved, "new/y.mp4")));
    }
}
