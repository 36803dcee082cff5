/*
 * Shows a splash screen with a fade-in animation, waits three seconds on a background thread and
 * then opens the next screen. If the launching intent carries a link extra, it goes straight to
 * TvPlayer with that link and the ua extra; otherwise it opens HomeActivity. Either way the splash
 * finishes itself, so Back does not return to it.
 */
package com.app.appslab.LotsTV;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    Intent i;
    boolean internet;
    ProgressDialog dialog;
    Intent intent;
    Thread thread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        internet = false;
        //pantalla completa
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Kept so cargarHomeActivity, running on the timer thread, can read the extras that
        // started this activity.
        intent = getIntent();
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
        imageView.startAnimation(myFadeInAnimation);

        thread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(3000);
                    cargarHomeActivity();


                } catch (InterruptedException e) {
                    // The sleep is interrupted when the splash screen is destroyed (Back, or a
                    // rotation that builds a new one); then no next activity is started from here.
                    e.printStackTrace();
                }
            }

        };
        thread.start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        thread.interrupt();
    }

    private void cargarHomeActivity(){
        Bundle datos = intent.getExtras();

        // With no extras at all, or with extras but no link, the app opens HomeActivity.
        if (datos != null) {
            String link = datos.getString("link");

            if (link != null) {


                i = new Intent(this, TvPlayer.class);
                i.putExtra("url", link);
                // ua may be absent, in which case getString passes null to the player.
                i.putExtra("useragent", datos.getString("ua"));

                i.putExtra("id", "TV_<b>notificación</b>__Caido%20\uD83D\uDE31");

                startActivity(i);

                finish();
            } else{
                startActivity(new Intent(this,HomeActivity.class));
                finish();
            }

        }else{
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }
    }

}
