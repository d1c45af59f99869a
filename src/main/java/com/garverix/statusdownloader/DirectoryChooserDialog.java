/*
 * Walks the file tree one folder at a time through a chain of AlertDialogs and reports the folder
 * chosen through ChosenDirectoryListener. Each dialog is rebuilt from the shared field dir.
 * chooseDirectory sets dir and calls show. A list tap or a newly made folder changes dir and calls
 * show again, and OK passes dir's absolute path to the listener. newFolder swaps the current
 * dialog for a name prompt, and either of its buttons leads back to show.
 */
package com.garverix.statusdownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a folder. The dialog's title is the folder it is at and its list holds ".." (up) and the
 * subfolders; a tap goes there. OK hands the folder to the listener, Cancel hands nothing, and with
 * new folders enabled "New folder" makes one there and goes into it.
 */
public class DirectoryChooserDialog {

    /**
     * Called once for each OK press, with the absolute path of the folder on screen; Cancel never
     * calls it.
     */
    public interface ChosenDirectoryListener
    {
        void onChosenDir(String chosenDir);
    }

    private Context context;
    private ChosenDirectoryListener listener;
    /**
     * Read by show on every rebuild, so a change takes effect at the next dialog shown.
     */
    private boolean newFolderEnabled = true;
    /**
     * The folder being shown. Every dialog callback reads and rewrites this one field rather than
     * keeping its own copy.
     */
    private File dir;

    public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void setNewFolderEnabled(boolean newFolderEnabled)
    {
        this.newFolderEnabled = newFolderEnabled;
    }

    /** A path that is not a folder, such as a file's, opens at the folder that holds it. */
    public void chooseDirectory(String path)
    {
        dir = new File(path);
        if(!dir.isDirectory())
            dir = dir.getParentFile();
        show();
    }

    private void show()
    {
        final List<String> names = new ArrayList<>();
        // listFiles returns null when the folder cannot be read. That leaves only the up entry, or
        // an empty list at a root.
        File[] files = dir.listFiles();
        if(files != null)
            for(File f : files)
                if(f.isDirectory())
                    names.add(f.getName());
        Collections.sort(names);
        // Added after sorting so it is always index 0. A root, whose parent is null, gets no up
        // entry.
        if(dir.getParentFile() != null)
            names.add(0, "..");

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The index maps straight into names because the items array was built
                        // from it in the same order. For example, with items "..", "new", "sub",
                        // which 2 moves dir into dir/sub.
                        dir = names.get(which).equals("..") ? dir.getParentFile() : new File(dir, names.get(which));
                        show();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onChosenDir(dir.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null);
        if(newFolderEnabled)
            builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    newFolder();
                }
            });
        builder.show();
    }

    private void newFolder()
    {
        final EditText name = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("New folder name")
                .setView(name)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The typed text is taken as one name under dir. If mkdir fails, for
                        // example because the folder already exists, dir stays where it was and
                        // the same folder is shown again.
                        File folder = new File(dir, name.getText().toString());
                        if(folder.mkdir())
                            dir = folder;
                        show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        show();
                    }
                })
                .show();
    }
}
