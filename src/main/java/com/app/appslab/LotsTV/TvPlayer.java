/*
 * Plays one TV channel from Intent extras. With a non-empty "links" list it plays the first entry
 * and names it in the loading message; otherwise it plays "url" with "useragent" sent as the
 * User-Agent header and an empty name.
 */
package com.app.appslab.LotsTV;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays a TV channel: the first of the extra "links" (each "url¿name"), or the extra "url" with
 * the extra "useragent" as its User-Agent header.
 */
public class TvPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);
        VideoView videoView = (VideoView) findViewById(R.id.video);
        TextView mensaje = (TextView) findViewById(R.id.mensaje);

        // A null or empty list falls back to the single "url" extra.
        ArrayList<String> links = getIntent().getStringArrayListExtra("links");
        if (links != null && !links.isEmpty()) {
            // Only the first entry is used; e.g. "<url>¿Uno" splits into the address at 0 and the
            // name "Uno" at 1.
            String[] link = links.get(0).split("¿");
            mensaje.setText(getString(R.string.cargando, link[1]));
            videoView.setVideoURI(Uri.parse(link[0]));
        } else {
            String url = getIntent().getStringExtra("url");
            mensaje.setText(getString(R.string.cargando, ""));
            // The map sends the User-Agent header along with the stream request.
            videoView.setVideoURI(Uri.parse(url),
                    Collections.singletonMap("User-Agent", getIntent().getStringExtra("useragent")));
        }
        // Playback begins once VideoView has prepared the stream.
        videoView.start();
    }
}
