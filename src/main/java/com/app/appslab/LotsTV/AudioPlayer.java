/*
 * Streams the "url" extra through one MediaPlayer owned by the activity. onCreate sets the source
 * and prepares it in the background, the prepared listener starts playback, and onDestroy releases
 * the player.
 */
package com.app.appslab.LotsTV;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Plays the radio station at the extra "url": prepared in the background, started once ready and
 * released when the screen closes.
 */
public class AudioPlayer extends AppCompatActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        mediaPlayer = new MediaPlayer();
        // Registered before prepareAsync, so the ready callback is in place when preparation ends;
        // playback starts there, not when prepareAsync returns.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("url"));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No se puede reproducir la radio", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player whether it was playing, still preparing or never got a source.
        mediaPlayer.release();
    }
}
