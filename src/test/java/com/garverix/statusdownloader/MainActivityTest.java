/*
 * Checks what the launcher shows. There must be three tabs with custom title and icon views, the
 * first one highlighted, and pages filled from the status and saved folders. Selecting a tab must
 * move the highlight, and tapping a file must open its preview. The tests also cover a missing
 * status folder and a load that waits for the storage grant.
 */
package com.garverix.statusdownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class MainActivityTest extends AppTest {

    /**
     * A highlighted tab has white title text and an activated icon; an unhighlighted tab has
     * neither.
     */
    static void assertHighlighted(TabLayout tabs, int tab, boolean highlighted) {
        TextView title = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tb_title);
        ImageView icon = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tb_icon);
        assertEquals(AllFiles.Title_Names[tab], title.getText().toString());
        assertNotNull(icon.getDrawable());
        assertEquals(highlighted, title.getCurrentTextColor() == Color.WHITE);
        assertEquals(highlighted, icon.isActivated());
    }

    @Test
    public void tabsListStatusesAndSavedFiles() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertHighlighted(tabs, 0, true);
        assertHighlighted(tabs, 1, false);
        // notes.txt is left out, and b.gif counts as a picture.
        assertEquals(asList("a.jpg", "b.gif"), names(page(main, 0)));
        assertEquals(asList("c.mp4"), names(page(main, 1)));
        // y.mp4 comes from the sub folder, so the saved list covers more than the top level.
        assertEquals(asList("x.jpg", "y.mp4"), names(page(main, 2)));

        tabs.getTabAt(2).select();
        assertHighlighted(tabs, 2, true);
        assertHighlighted(tabs, 0, false);

        PreviewActivity preview = preview(main, 0, "b.gif");
        assertEquals(new File(statuses, "b.gif").getPath(), preview.getIntent().getStringExtra("path"));
        // A gif opens as an image because only mp4 counts as video.
        assertEquals("image", preview.getIntent().getStringExtra("type"));
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());
    }

    @Test
    public void noStatusFolderGivesEmptyTabs() {
        // Emptied first because File.delete does not remove a folder that still has entries.
        for (File f : statuses.listFiles())
            f.delete();
        statuses.delete();
        MainActivity main = launch();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertTrue(names(page(main, 0)).isEmpty());
        assertTrue(names(page(main, 1)).isEmpty());
        assertEquals(asList("x.jpg", "y.mp4"), names(page(main, 2)));
    }

    @Test
    public void loadsOnlyOnceStorageIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // No tabs while the request is pending shows that nothing loads before permission is
        // granted.
        assertEquals(0, tabs.getTabCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A denial must not load anything; only a grant does.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(0, tabs.getTabCount());
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(3, tabs.getTabCount());
        assertFalse(names(page(main, 0)).isEmpty());
    }
}
