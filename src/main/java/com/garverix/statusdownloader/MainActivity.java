/*
 * Asks for storage access at launch if it is not held yet. Once access is held, it passes the
 * pager, the tabs and a blocking progress dialog to LoadFilesTask to fill.
 */
package com.garverix.statusdownloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: once storage may be read, it loads the statuses and saved files into the tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Request code 1 is sent, but onRequestPermissionsResult does not check it; the grant
        // result alone decides.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        else
            loadFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission was asked for. A denial leaves the
        // tabs unbuilt and asks nothing further.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadFiles();
    }

    private void loadFiles()
    {
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Created as not cancelable, so the user cannot dismiss it. It is handed to LoadFilesTask
        // with the views it fills.
        ProgressDialog pd = ProgressDialog.show(this,"","Please wait...", false, false);
        new LoadFilesTask(this, viewPager, new ViewPagerAdapter(this), tabLayout, pd, new AppUpdateChecker()).execute();
    }
}
