/*
 * Checks that a picture opened from the pictures tab can be turned and saved twice as new files.
 * The status itself must stay unchanged, and the saved tab must be refreshed.
 */
package com.garverix.statusdownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * NATIVE graphics give bitmaps real pixels, so rotation and a JPEG round trip can be measured.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest extends AppTest {

    @Test
    public void rotateAndSaveWritesNewTurnedPictures() throws Exception {
        // A 40x20 picture, red on the left half and blue on the right. Turned a quarter clockwise,
        // it becomes 20x40 with red on top and blue at the bottom.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++)
            for (int y = 0; y < 20; y++)
                picture.setPixel(x, y, Color.BLUE);
        jpeg(new File(statuses, "a.jpg"), picture);
        byte[] status = Files.readAllBytes(new File(statuses, "a.jpg").toPath());

        MainActivity main = launch();
        PreviewActivity preview = preview(main, 0, "a.jpg");
        preview.findViewById(R.id.preview_edit).performClick();
        EditImageActivity edit = started(preview, EditImageActivity.class);
        edit.findViewById(R.id.rotate).performClick();
        edit.findViewById(R.id.save).performClick();
        // The second save must produce a_edited_2.jpg rather than overwrite a_edited_1.jpg.
        edit.findViewById(R.id.save).performClick();
        idle();

        Bitmap turned = BitmapFactory.decodeFile(new File(saved, "a_edited_1.jpg").getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // The tolerance of 20 allows for JPEG loss.
        assertEquals(255, Color.red(turned.getPixel(10, 5)), 20);
        assertEquals(255, Color.blue(turned.getPixel(10, 35)), 20);
        assertArrayEquals(Files.readAllBytes(new File(saved, "a_edited_1.jpg").toPath()), Files.readAllBytes(new File(saved, "a_edited_2.jpg").toPath()));
        assertEquals(asList("a_edited_1.jpg", "a_edited_2.jpg", "x.jpg", "y.mp4"), names(page(main, 2)));
        assertArrayEquals(status, Files.readAllBytes(new File(statuses, "a.jpg").toPath()));
    }
}
