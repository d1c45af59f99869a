/*
 * Scans storage on a background thread for status images and videos and for saved files, then
 * hands the lists to the static AllFiles fields on the UI thread. doInBackground fills fresh
 * instance lists through filesLoad and savedFilesLoad, and onPostExecute publishes them only when
 * no exception was thrown. The first constructor also installs the adapter on the pager and builds
 * custom tab views. The second, with onlySaved, rescans only the saved files and then sends an
 * ACTION_REFRESH broadcast. Either way, the progress dialog is dismissed at the end if it is still
 * showing.
 */
package com.garverix.statusdownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Boolean result is true when both scans finish without an exception and false otherwise;
 * there are no parameters or progress updates.
 */
public class LoadFilesTask extends AsyncTask<Void,Void,Boolean> {

    /**
     * Used to read shared preferences, inflate tab views and send the broadcast, and it is
     * finished when it is a PreviewActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @SuppressLint("StaticFieldLeak")
    private ViewPager viewPager;
    /**
     * Filled off the UI thread and only assigned to AllFiles in onPostExecute, so readers never
     * see a half-built list.
     */
    private ArrayList<FileType> videoFiles, imageFiles, savedFiles;
    private View tbTitle;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ProgressDialog pd = null;
    private AppUpdateChecker updateChecker;
    /**
     * When true, only the saved folder is scanned and the status lists in AllFiles keep their
     * previous contents.
     */
    private boolean onlySaved = false;

    /**
     * Full-load constructor: tabLayout must be non-null here, because onPostExecute calls
     * setupWithViewPager whenever viewPager is set.
     */
    public LoadFilesTask(Context context, ViewPager viewPager, ViewPagerAdapter adapter, TabLayout tabLayout, ProgressDialog pd, AppUpdateChecker updateChecker)
    {
        this.context = context;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.adapter = adapter;
        this.pd = pd;
        this.updateChecker = updateChecker;
    }
    /**
     * Refresh constructor: viewPager stays null, so no adapter or tab setup happens after the
     * scan.
     */
    public LoadFilesTask(Context context,boolean onlySaved, ProgressDialog pd)
    {
        this.context = context;
        this.onlySaved = onlySaved;
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... objects) {
        try
        {
            videoFiles = new ArrayList<>();
            imageFiles = new ArrayList<>();

            // Both branches end with a new empty list, so saved entries from an earlier run are
            // never carried over.
            if(savedFiles!=null)
            {
                savedFiles = null;
                savedFiles = new ArrayList<>();
            }
            else
                savedFiles = new ArrayList<>();

            // With onlySaved set, the video and image lists stay empty and are not published.
            if(!onlySaved)
                filesLoad();

            savedFilesLoad();

            // Any exception from either scan falls through to false, and then nothing is
            // published.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if(aBoolean)
        {
            if(!onlySaved)
            {
                AllFiles.videoFiles = videoFiles;
                AllFiles.imageFiles = imageFiles;
            }
            AllFiles.savedFiles = savedFiles;

            // Only the full-load constructor sets viewPager, so a refresh skips tab setup.
            if(viewPager != null)
            {
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                setupIcons();
            }

            if(onlySaved)
            {
                // Listeners for this action can reload the saved list now that AllFiles.savedFiles
                // has been replaced.
                context.sendBroadcast(new Intent().setAction("ACTION_REFRESH"));
            }

            // This is an exact class check, so PreviewActivity closes after a delete, move or
            // rename. save() passes the application context instead, so the preview stays open
            // after a save.
            if(context.getClass().equals(PreviewActivity.class))
                ((Activity)context).finish();

           AllFiles.listLoaded = aBoolean;
        }
        else
        {
            AllFiles.listLoaded = aBoolean;
        }

        // The dialog is dismissed on both success and failure, so a failed scan does not leave it
        // stuck on screen.
        if(pd != null && pd.isShowing())
            pd.dismiss();
    }

    /**
     * Gives each tab a custom view whose text and icon come from AllFiles.Title_Names and
     * Title_icons at the tab's index, so both arrays need at least getTabCount() entries.
     */
    @SuppressLint("NewApi")
    public void setupIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) 
        {
            tbTitle = LayoutInflater.from(context).inflate(R.layout.tab_title_icon, null );
            ((TextView)tbTitle.findViewById(R.id.tb_title)).setText(AllFiles.Title_Names[i]);
            ((ImageView)tbTitle.findViewById(R.id.tb_icon)).setImageResource(AllFiles.Title_icons[i]);

            // The first tab starts with the selected look: white text and an activated icon.
            if(i == 0)
            {
                ((TextView)tbTitle.findViewById(R.id.tb_title)).setTextColor(Color.WHITE);
                ((ImageView)tbTitle.findViewById(R.id.tb_icon)).setActivated(true);
            }
            tabLayout.getTabAt(i).setCustomView(tbTitle);      
        }
        // Switches between white text with an activated icon when a tab is selected and the accent
        // color when it is unselected; reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.tb_title)).setTextColor(Color.WHITE);
                ((ImageView)tab.getCustomView().findViewById(R.id.tb_icon)).setActivated(true);
            }

            @SuppressLint("NewApi")
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.tb_title)).setTextColor(context.getColor(R.color.colorAccent));
                ((ImageView)tab.getCustomView().findViewById(R.id.tb_icon)).setActivated(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Lists only the top level of the statuses folder; if listFiles returns null because the
     * folder is missing or unreadable, both lists stay empty. Names ending in .jpg or .gif go to
     * imageFiles and .mp4 to videoFiles, and the suffix check is case-sensitive, so "a.JPG" is
     * skipped.
     */
    public void filesLoad(){

        File rootDir = new File(Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/.Statuses");
        File[] files = rootDir.listFiles();
        if(files != null)
        {
            for(File f: files)
            {
                if(f.getName().endsWith(".jpg"))
                {
                    if(!imageFiles.contains(f))
                        imageFiles.add(new FileType("jpg", f.getAbsolutePath(), f.getName()));
                }
                else if(f.getName().endsWith(".gif")) {
                    if(!imageFiles.contains(f))
                        imageFiles.add(new FileType("gif", f.getAbsolutePath(), f.getName()));
                }
                else if(f.getName().endsWith(".mp4"))
                {
                    if(!videoFiles.contains(f))
                        videoFiles.add(new FileType("mp4", f.getAbsolutePath(), f.getName()));
                }
            }
        }

    }

    public void savedFilesLoad()
    {
        File rootDir;
        // A location saved in preferences replaces the default "Status Downloader Files" folder on
        // external storage.
        String pathFromSharedPreferances = context.getSharedPreferences("WHATSAPP_STATUS_DOWNLOADER", Context.MODE_PRIVATE).getString("WHATSAPP_SAVING_CHANGED_LOCATION", null);
        List<String> directories;

        if(pathFromSharedPreferances != null)
        {
            rootDir = new File(pathFromSharedPreferances);
            directories = getDirectories(pathFromSharedPreferances);
        }
        else
        {
            rootDir = new File(Environment.getExternalStorageDirectory().toString()+"//Status Downloader Files");
            directories = getDirectories(Environment.getExternalStorageDirectory().toString()+"//Status Downloader Files");
        }


        // Files directly in the saved folder come first in savedFiles, followed by the contents of
        // each subfolder in sorted path order.
        File[] files = rootDir.listFiles();
        if(files != null)
        {
            for(File f: files)
            {
                if(f.getName().endsWith(".jpg"))
                {
                    if(!savedFiles.contains(f))
                        savedFiles.add(new FileType("jpg", f.getAbsolutePath(), f.getName()));
                }
                else if(f.getName().endsWith(".gif")) {
                    if(!savedFiles.contains(f))
                        savedFiles.add(new FileType("gif", f.getAbsolutePath(), f.getName()));
                }
                else if(f.getName().endsWith(".mp4"))
                {
                    if(!savedFiles.contains(f))
                        savedFiles.add(new FileType("mp4", f.getAbsolutePath(), f.getName()));
                }
            }
        }

        // Only one level of subfolders is read, so files nested two folders deep are not listed.
        if(!directories.isEmpty())
        {
            for(String s : directories)
            {
                // listFiles returns null for a subfolder that cannot be listed; it is skipped.
                File[] subFiles = new File(s).listFiles();
                if(subFiles == null)
                    continue;
                for(File f : subFiles)
                {
                    if(f.getName().endsWith(".jpg"))
                    {
                        if(!savedFiles.contains(f))
                            savedFiles.add(new FileType("jpg", f.getAbsolutePath(), f.getName()));
                    }
                    else if(f.getName().endsWith(".gif")) {
                        if(!savedFiles.contains(f))
                            savedFiles.add(new FileType("gif", f.getAbsolutePath(), f.getName()));
                    }
                    else if(f.getName().endsWith(".mp4"))
                    {
                        if(!savedFiles.contains(f))
                            savedFiles.add(new FileType("mp4", f.getAbsolutePath(), f.getName()));
                    }
                }
            }
        }


    }

    /**
     * Returns the absolute paths of the folder's immediate subdirectories, or an empty list when
     * the path does not exist or is not a directory. If listing throws, the exception is printed
     * and whatever was collected is returned.
     */
    private List<String> getDirectories(String path) {
        List<String> dirTree = new ArrayList<>();

        try {

            File dir = new File(path);

            if (dir.exists() && dir.isDirectory()) {

                for (File f : dir.listFiles()) {
                    if (f.isDirectory())
                        dirTree.add(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.compareTo orders by character code, so uppercase sorts first: "/x/Zoo" comes
        // before "/x/apple".
        Collections.sort(dirTree, new Comparator<String>() {
            @Override
            public int compare(String file1, String file2) {
                return file1.compareTo(file2);
            }
        });

        return dirTree;
    }
}
