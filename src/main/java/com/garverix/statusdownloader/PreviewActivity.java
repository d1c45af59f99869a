/*
 * Shows one image or video named by the intent extras "path" and "type", with actions in a bottom
 * navigation bar. Files under the statuses folder get a save action that copies them into the
 * default saved folder; other files get a "more" popup with delete, move and rename. Edit opens
 * EditImageActivity for images or MainKotlinActivity for videos with the same path, and share
 * sends ACTION_SEND with the path as the stream. After any change to saved files, a LoadFilesTask
 * in onlySaved mode runs behind a progress dialog to rebuild AllFiles.savedFiles.
 */
package com.garverix.statusdownloader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Objects;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Parsed from the "path" extra and used for display and sharing; src is built from the same
     * string as a File for disk operations.
     */
    private Uri path;
    private String type;
    /**
     * Prepared in onCreate for the media type; both stay null when the type is neither "image" nor
     * "video".
     */
    Intent edit, send;
    private ImageView preview_image;
    private VideoView preview_video;
    private BottomNavigationView bottom_nav_view;
    /**
     * The popup and the rename dialog are rebuilt on every tap of the more item.
     */
    PopupWindow dialog;
    View dView;
    Dialog renameDialog;
    View renameView;
    File src;
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the intent carries no extras at all.
        path = Uri.parse(Objects.requireNonNull(bundle).getString("path"));
        type = bundle.getString("type");

        src = new File(String.valueOf(path));

        bottom_nav_view = findViewById(R.id.bottom_nav_view);
        bottom_nav_view.setItemIconTintList(null);
        // A substring test decides the menu: status files lose "more", so they cannot be deleted,
        // moved or renamed here, and every other file loses "save".
        if(path.toString().contains("/WhatsApp/Media/.Statuses"))
            bottom_nav_view.getMenu().removeItem(R.id.preview_more);
        else
            bottom_nav_view.getMenu().removeItem(R.id.preview_save);

        bottom_nav_view.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        preview_image = findViewById(R.id.preview_image);
        preview_video = findViewById(R.id.preview_video);
        // Any other type only shows a toast and displays nothing.
        if(type.equals("image"))
        {
            preview_image.setVisibility(View.VISIBLE);
            preview_video.setVisibility(View.INVISIBLE);
            preview_image.setImageURI(path);

            edit = new Intent(getApplicationContext(), EditImageActivity.class);
            edit.putExtra("path", path.toString());
            edit.putExtra("type", "image");

            send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, path);
        }
        else if(type.equals("video"))
        {
            preview_video.setVisibility(View.VISIBLE);
            preview_image.setVisibility(View.INVISIBLE);
            // The controller is anchored to the video view so its controls appear over the video.
            final MediaController mc = new MediaController(this);
            mc.setAlwaysDrawnWithCacheEnabled(true);
            mc.setAnchorView(preview_video);
            mc.setMediaPlayer(preview_video);
            preview_video.setMediaController(mc);
            preview_video.setVideoURI(path);
            preview_video.requestFocus();
            mc.requestFocus();
            preview_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Show the playback controls for 5 seconds once the video is ready
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mc.show(5000);
                }
            });
            edit = new Intent(getApplicationContext(), MainKotlinActivity.class);
            edit.putExtra("path", path.toString());
            edit.putExtra("type", "video");

            send = new Intent(Intent.ACTION_SEND);
            send.setType("video/*");
            send.putExtra(Intent.EXTRA_STREAM, path);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Somthing went wrong restart app..!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning true marks the item as handled; ids not listed here return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.preview_save:
                    save();
                    return true;
                case R.id.preview_edit:
                    startActivity(edit);
                    return true;
                case R.id.preview_share:
                    startActivity(send);
                    return true;
                case R.id.preview_more:
                    moreDailoug();
                    return true;
            }
            return false;
        }
    };

    /**
     * Builds the popup and rename dialog, wires the delete, move and rename buttons, and shows the
     * popup centered below the more item.
     */
    @SuppressLint("InflateParams")
    private void moreDailoug()
    {

        dView = LayoutInflater.from(this).inflate(R.layout.menu_dailog,null);
        // The popup is sized relative to the screen: 35% of the width and 20% of the height.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.35);
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.20);
        // On a 1080 by 2340 pixel screen this makes the popup 378 by 468 pixels.
        dialog = new PopupWindow(dView, width, height, true);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);

        renameView = LayoutInflater.from(this).inflate(R.layout.rename_view,null);
        renameDialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog);
        renameDialog.setContentView(renameView);

        // The rename dialog takes 90% of the width and 25% of the height.
        width = (int) (getResources().getDisplayMetrics().widthPixels*0.9);
        height = (int) (getResources().getDisplayMetrics().heightPixels*0.25);
        // On the same 1080 by 2340 screen the rename dialog becomes 972 by 585 pixels.
        Objects.requireNonNull(renameDialog.getWindow()).setLayout(width,height);
        renameDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        renameDialog.setCancelable(true);

        View btn;

        // After deleting, a refresh is started and "Deleted" is shown whatever the outcome of the
        // delete.
        btn = dView.findViewById(R.id.delet);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //noinspection ResultOfMethodCallIgnored
                deleteFile(src.getPath());

                ProgressDialog pd = ProgressDialog.show(PreviewActivity.this,"","Please wait...", false, false);
                new LoadFilesTask(PreviewActivity.this,true, pd).execute();
                Toast.makeText(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT).show();
            }
        });

        btn = dView.findViewById(R.id.move);
        btn.setOnClickListener(new View.OnClickListener() {
            // Starts at the file's own path and is replaced by each chosen folder, which the
            // chooser opens at the next time this same button is tapped.
            boolean m_newFolderEnabled = true;
            String m_chosenDir = src.getPath();
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(PreviewActivity.this, new DirectoryChooserDialog.ChosenDirectoryListener()
                {
                    @Override
                    public void onChosenDir(String chosenDir)
                    {
                        m_chosenDir = chosenDir;
                        // The refresh below runs whether or not the move succeeded, so the saved
                        // list matches the disk either way.
                        if(moveFile(src.getPath(),src.getName(),chosenDir))
                            Toast.makeText(getApplicationContext(), "File Moved to : " + chosenDir, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), "File not Moved", Toast.LENGTH_LONG).show();
                        ProgressDialog pd = ProgressDialog.show(PreviewActivity.this,"","Please wait...", false, false);
                        new LoadFilesTask(PreviewActivity.this,true, pd).execute();
                    }
                });
                directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled);
                directoryChooserDialog.chooseDirectory(m_chosenDir);
            }
        });

        btn = dView.findViewById(R.id.rename);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The OK listener is set again on each rename tap and replaces the previous one,
                // so it always acts on the current src.
                renameDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = renameDialog.findViewById(R.id.new_name);
                        String name = editText.getText().toString();
                        // The user types a name without an extension; the file keeps its own.
                        boolean changed = renameFile(src.getName(), name, src.getName().substring(src.getName().lastIndexOf('.')));

                        if(changed)
                            Toast.makeText(getApplicationContext(),"Rename Succesfull...",Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(),"Rename not Succesfull...",Toast.LENGTH_SHORT).show();

                        // Clearing the field means the dialog opens empty the next time.
                        editText.setText("");
                        ProgressDialog pd = ProgressDialog.show(PreviewActivity.this,"","Please wait...", false, false);
                        new LoadFilesTask(PreviewActivity.this,true,pd).execute();
                        renameDialog.dismiss();
                    }
                });
                renameDialog.show();
            }
        });


        dialog.showAsDropDown(bottom_nav_view.findViewById(R.id.preview_more),0,0, Gravity.CENTER_HORIZONTAL);

    }

    /**
     * Overrides Context.deleteFile but takes a full path: it tries a plain delete, then the
     * canonical file, and if the file still exists it calls itself again with only the file name.
     * The result is false on every path, and callers ignore it.
     */
    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                deleteFile(file.getName());
            }
        }
        return false;
    }

    /**
     * oldName and the new name plus extension are both resolved in src's folder; an existing
     * target is refused with a toast, otherwise the result of renameTo is returned.
     */
    public boolean renameFile(String oldName, String newName, String extension)
    {
        // Both names are resolved in the file's own folder.
        File file = new File(src.getParent(), oldName);
        File file2 = new File(src.getParent(), newName+extension);

        if(file2.exists())
        {
            Toast.makeText(getApplicationContext(),"Name is already exists",Toast.LENGTH_SHORT).show();
            return false;
        }

        return file.renameTo(file2);
    }

    /**
     * Copies the file, then deletes the source only after both streams close. If an exception is
     * thrown, the streams are closed, the source stays, a partial copy may remain and false is
     * returned. A move into the file's own folder leaves it as it is.
     */
    private boolean moveFile(String inputPath, String inputFile, String outputPath) {

        try {
            // FileOutputStream truncates its target, so copying a file onto itself would wipe it
            // before it is read; equal canonical paths skip the copy.
            if(new File(outputPath, inputFile).getCanonicalPath().equals(new File(inputPath).getCanonicalPath()))
                return true;

            //create output directory if it doesn't exist
            File dir = new File (outputPath+"/");
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            // Copies in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452
            // bytes, then -1 ends the loop.
            try (InputStream in = new FileInputStream(inputPath);
                 OutputStream out = new FileOutputStream(outputPath+"/"+inputFile)) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                // write the output file
                out.flush();
            }

            // delete the original file
            new File(inputPath).delete();
            return true;
        }

        catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies into the default saved folder under the same name, whatever location LoadFilesTask
     * reads from preferences, and overwrites any file already there. The refresh gets the
     * application context, so this activity stays open.
     */
    private void save()
    {
        try
        {

            copyFile(src, new File(Environment.getExternalStorageDirectory().toString()+"/Status Downloader Files/"+src.getName()));

            Toast.makeText(getApplicationContext(),"File saved in /Status Downloader Files/"+src.getName(),Toast.LENGTH_SHORT).show();
            ProgressDialog pd = ProgressDialog.show(this,"","Please wait...", false, false);
            new LoadFilesTask(getApplicationContext(),true,pd).execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("RecyclerV", "onClick: Error:"+e.getMessage());
        }
    }

    /**
     * Creates the parent folders and an empty destination if needed, then transfers the whole
     * source through channels. Opening the output stream truncates an existing destination, and
     * both channels are closed in finally even if the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
