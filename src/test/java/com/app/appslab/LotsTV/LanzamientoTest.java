/*
 * Checks the launch screens: MainActivity's fade-in and its delayed hand-off to Home or, when a
 * link is passed, to the TV player, and SplashActivity's immediate hand-off.
 */
package com.app.appslab.LotsTV;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LanzamientoTest extends AppTest {

    /** Waits for the splash thread's finish(), which follows its startActivity. */
    static Intent terminada(Activity a) {
        esperar(a::isFinishing);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainAnimaYTras3sAbreHomeOTvPlayer() {
        long t = System.currentTimeMillis();
        // Created only, so the animation can be taken before the activity starts.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity m = c.get();
        Animation a = m.findViewById(R.id.imageView).getAnimation();
        c.start().resume().visible();
        // By the time the activity is visible the fade has ended, yet nothing has started.
        assertTrue(a instanceof AlphaAnimation && a.hasEnded());
        assertNull(shadowOf(m).peekNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), terminada(m).getComponent().getClassName());
        // The hand-off waits at least 3 s from before create.
        assertTrue(System.currentTimeMillis() - t >= 3000);

        // The link and ua extras pass on as url and useragent to the TV player.
        Intent n = new Intent().putExtra("link", "http://x/tv.m3u8").putExtra("ua", "VLC");
        m = Robolectric.buildActivity(MainActivity.class, n).setup().get();
        Intent i = terminada(m);
        assertEquals(TvPlayer.class.getName(), i.getComponent().getClassName());
        assertEquals("http://x/tv.m3u8", i.getStringExtra("url"));
        assertEquals("VLC", i.getStringExtra("useragent"));
        assertEquals("TV_<b>notificación</b>__Caido%20\uD83D\uDE31", i.getStringExtra("id"));
    }

    @Test
    public void splashAbreHomeYTermina() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Unlike MainActivity, the splash starts Home and finishes during setup, with no wait.
        assertEquals(HomeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }
}
