/*
 * Shows a movie or chapter from Intent extras alone: title and synopsis text, the cover loaded by
 * Glide, and the video in a VideoView that starts once onCreate has set its source.
 */
package com.app.appslab.LotsTV;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Plays a movie or a chapter: the extra "url", with its "nombre", "sinopsis" and cover "img".
 */
public class Player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.nombre)).setText(getIntent().getStringExtra("nombre"));
        ((TextView) findViewById(R.id.sinopsis)).setText(getIntent().getStringExtra("sinopsis"));
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so reopening
        // the same cover reads it locally.
        Glide.with(this).load(getIntent().getStringExtra("img"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) findViewById(R.id.img));

        VideoView videoView = (VideoView) findViewById(R.id.video);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Calling start before preparation ends is allowed: VideoView begins playback once the
        // stream is ready.
        videoView.start();
    }
}
