/*
 * Lets the user cut a status video at start and end times typed in seconds. trim checks both
 * fields and picks a fresh name in the save folder through EditImageActivity.newSavedFile.
 * copySamples then streams samples from a MediaExtractor on the source into a MediaMuxer on the
 * new file. On success the activity reports the file name and runs LoadFilesTask so the lists pick
 * up the new file; an exception from the copy is logged and reported as a failed trim.
 */
package com.garverix.statusdownloader;

import android.app.ProgressDialog;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Edits the video passed in the extra "path": Trim writes the part between a start and an end in
 * seconds as a new .mp4 in the save folder, copying each track's samples without re-encoding.
 */
public class MainKotlinActivity extends AppCompatActivity {

    private File src;
    private EditText start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_kotlin);

        src = new File(Objects.requireNonNull(getIntent().getExtras()).getString("path"));
        ((TextView)findViewById(R.id.video_name)).setText(src.getName());
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);

        findViewById(R.id.trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
    }

    private void trim()
    {
        // Both fields must hold text before anything is parsed.
        if(start.getText().toString().isEmpty() || end.getText().toString().isEmpty())
        {
            Toast.makeText(getApplicationContext(),"Enter a start and an end",Toast.LENGTH_SHORT).show();
            return;
        }
        // Seconds become microseconds, the unit MediaExtractor times use; 2.5 gives 2500000.
        long startUs = (long)(Double.parseDouble(start.getText().toString())*1000000);
        long endUs = (long)(Double.parseDouble(end.getText().toString())*1000000);
        // An equal end is refused too, as with start 5 and end 5.
        if(endUs <= startUs)
        {
            Toast.makeText(getApplicationContext(),"The end must be after the start",Toast.LENGTH_SHORT).show();
            return;
        }

        // For c.mp4 this gives c_trimmed_1.mp4, or the next free number if that name is taken.
        File dst = EditImageActivity.newSavedFile(src, "_trimmed_", ".mp4");
        try
        {
            copySamples(dst.getPath(), startUs, endUs);

            Toast.makeText(getApplicationContext(),"File saved in /Status Downloader Files/"+dst.getName(),Toast.LENGTH_SHORT).show();
            ProgressDialog pd = ProgressDialog.show(this,"","Please wait...", false, false);
            new LoadFilesTask(getApplicationContext(),true,pd).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Trim", "trim: Error:"+e.getMessage());
            Toast.makeText(getApplicationContext(),"Trim failed",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies every track's samples from the sync sample at or before startUs up to endUs, keeping
     * their times and flags.
     */
    private void copySamples(String dstPath, long startUs, long endUs) throws IOException
    {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(src.getPath());
        MediaMuxer muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Maps each extractor track index to the index the muxer assigned, because writeSampleData
        // needs the muxer's index.
        int[] tracks = new int[extractor.getTrackCount()];
        for(int t = 0; t < tracks.length; t++)
        {
            // Every track is selected, so readSampleData returns the samples of all tracks
            // interleaved in file order.
            extractor.selectTrack(t);
            tracks[t] = muxer.addTrack(extractor.getTrackFormat(t));
        }
        // The muxer must be started after every track is added and before any sample is written.
        muxer.start();
        // Seeking to the previous sync sample makes the copy begin at a keyframe, so the output
        // can start earlier than startUs.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        // Each sample is read whole into this 4 MiB buffer at offset 0, replacing the previous
        // sample.
        ByteBuffer buffer = ByteBuffer.allocate(4*1024*1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int size;
        // Stops at the end of the data, where readSampleData returns -1, or at the first sample
        // timed after endUs, whichever track it belongs to.
        while((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs)
        {
            // Offset 0 and the size just read describe the bytes now in buffer. The source time
            // and flags are kept so sync samples stay marked.
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        // stop finishes the output file; the release calls then free the muxer and the extractor.
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
