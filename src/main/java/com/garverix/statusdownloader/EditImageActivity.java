package com.garverix.statusdownloader;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Edits the picture passed in the extra "path": Rotate turns it 90 degrees clockwise, and Save
 * writes the result as a new JPEG in the save folder, never over an existing file.
 */
public class EditImageActivity extends AppCompatActivity {

    private File src;
    private Bitmap bitmap;
    private ImageView edit_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        // The path extra is required; requireNonNull throws when the intent has no extras.
        src = new File(Objects.requireNonNull(getIntent().getExtras()).getString("path"));
        bitmap = BitmapFactory.decodeFile(src.getPath());
        edit_image = findViewById(R.id.edit_image);
        edit_image.setImageBitmap(bitmap);

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Turns the current bitmap, so taps add up: one turns a 40x20 picture into 20x40,
                // and two give 180 degrees.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                edit_image.setImageBitmap(bitmap);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * A file in the save folder that does not exist yet, named after the original: for a.jpg and
     * ("_edited_", ".jpg") the first free one of a_edited_1.jpg, a_edited_2.jpg and so on.
     */
    static File newSavedFile(File original, String tag, String extension)
    {
        // The name must contain a dot; everything from the last dot on is dropped and the
        // extension added after the number.
        String name = original.getName().substring(0, original.getName().lastIndexOf('.'));
        File dir = new File(Environment.getExternalStorageDirectory().toString()+"/Status Downloader Files");
        // The result is ignored, since it is also false when the folder exists already.
        dir.mkdirs();
        File dst;
        int i = 1;
        // With a_edited_1.jpg present, i tries 1 then 2 and returns a_edited_2.jpg.
        do
            dst = new File(dir, name+tag+(i++)+extension);
        while(dst.exists());
        return dst;
    }

    private void save()
    {
        File dst = newSavedFile(src, "_edited_", ".jpg");
        try
        {
            OutputStream out = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Toast.makeText(getApplicationContext(),"File saved in /Status Downloader Files/"+dst.getName(),Toast.LENGTH_SHORT).show();
            ProgressDialog pd = ProgressDialog.show(this,"","Please wait...", false, false);
            // Reloads the lists so the new file appears on the Saved tab.
            new LoadFilesTask(getApplicationContext(),true,pd).execute();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e("EditImage", "save: Error:"+e.getMessage());
        }
    }
}
