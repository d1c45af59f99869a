/*
 * Checks trimming from the videos tab. Empty or reversed times are refused with a message and
 * write nothing. A valid range writes the track's samples to c_trimmed_1.mp4, which then shows on
 * the saved tab.
 */
package com.garverix.statusdownloader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class MainKotlinActivityTest extends AppTest {

    static void trim(MainKotlinActivity edit, String start, String end) {
        ((EditText) edit.findViewById(R.id.start)).setText(start);
        ((EditText) edit.findViewById(R.id.end)).setText(end);
        edit.findViewById(R.id.trim).performClick();
        idle();
    }

    @Test
    public void trimWritesSamplesBetweenStartAndEnd() throws Exception {
        File video = new File(statuses, "c.mp4");
        byte[] samples = {1, 2, 3, 4, 5, 6, 7, 8};
        // The shadow extractor serves these bytes as one video track for c.mp4's path, so the
        // file's own text is never decoded.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 16, 16), samples);
        MainActivity main = launch();
        PreviewActivity preview = preview(main, 1, "c.mp4");
        preview.findViewById(R.id.preview_edit).performClick();
        MainKotlinActivity edit = started(preview, MainKotlinActivity.class);

        trim(edit, "0", "");
        assertEquals("Enter a start and an end", ShadowToast.getTextOfLatestToast());
        trim(edit, "5", "2");
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        // Still just x.jpg and the sub folder, so neither refused trim left a file behind.
        assertEquals(2, saved.list().length);

        trim(edit, "0", "5");
        assertEquals("File saved in /Status Downloader Files/c_trimmed_1.mp4", ShadowToast.getTextOfLatestToast());
        // A range of 0 to 5 seconds takes in every sample, so all eight bytes are expected in the
        // output.
        assertArrayEquals(samples, Files.readAllBytes(new File(saved, "c_trimmed_1.mp4").toPath()));
        assertEquals(asList("c_trimmed_1.mp4", "x.jpg", "y.mp4"), names(page(main, 2)));
        // The source video is left untouched.
        assertEquals("video", new String(Files.readAllBytes(video.toPath())));
    }
}
