package com.garverix.statusdownloader;

import java.util.ArrayList;

/**
 * The lists that LoadFilesTask publishes, and the title and icon of each tab.
 */
public class AllFiles {

    public static ArrayList<FileType> imageFiles = new ArrayList<>(), videoFiles = new ArrayList<>(), savedFiles = new ArrayList<>();
    public static boolean listLoaded = false;

    /**
     * Read by tab position, so the order must match ViewPagerAdapter.files: pictures, videos,
     * saved.
     */
    public static String[] Title_Names = {"Pictures", "Videos", "Saved"};
    public static int[] Title_icons = {R.drawable.tab_pictures, R.drawable.tab_videos, R.drawable.tab_saved};
}
