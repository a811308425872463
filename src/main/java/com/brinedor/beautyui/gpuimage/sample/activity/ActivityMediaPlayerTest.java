/*
 * Reads the video path and size from the launching intent and sizes a VideoView to the screen
 * width, with a height that keeps the video's aspect ratio. It centres the view on black and
 * starts playback at once.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the recorded video in extra movie_name, fitted to the screen width with the ratio of
 * video_width x video_height.
 */
public class ActivityMediaPlayerTest extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the window accepts feature requests only
        // until content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras();
        String path = extras.getString("movie_name");
        int videoWidth = extras.getInt("video_width");
        int videoHeight = extras.getInt("video_height");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen and a 640x480 video give 1080*480/640 = 810 pixels. A
        // width of 0, which getInt returns for a missing extra, falls back to filling the parent.
        int height = videoWidth > 0 ? width * videoHeight / videoWidth : FrameLayout.LayoutParams.MATCH_PARENT;
        root.addView(videoView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        setContentView(root);

        videoView.setVideoPath(path);
        videoView.start();
    }
}
