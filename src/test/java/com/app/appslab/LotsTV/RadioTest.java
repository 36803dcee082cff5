/*
 * Tests the radio screen: genre tabs with counts, playing a station in AudioPlayer until it is
 * destroyed, and the type 3 messages toasted at start, whose fetch must not hold start-up when the
 * server stalls.
 */
package com.app.appslab.LotsTV;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

public class RadioTest extends AppTest {

    static RadioActivity radio() {
        RadioActivity a = Robolectric.buildActivity(RadioActivity.class).setup().get();
        TabLayout t = a.findViewById(R.id.tabs_r);
        // Tabs appear only after the stations arrive, so at least one is awaited.
        esperar(() -> t.getTabCount() > 0);
        return a;
    }

    @Test
    public void pestanasPorGenero() {
        assertEquals(Arrays.asList("todos (2)", "Musica (1)", "Noticias (1)"), pestanas(radio(), R.id.tabs_r));
    }

    @Test
    public void emisoraSeReproduce() {
        RadioActivity a = radio();
        fila(a.findViewById(R.id.container_r), 0, 1).performClick();
        Intent i = iniciada(a);
        String url = a.getString(R.string.urlServer) + "media/radio2.mp3";
        assertEquals(url, i.getStringExtra("url"));
        // Tells Robolectric's media player the stream lasts 1000 ms and prepares with no delay, so
        // it can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] mp = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player AudioPlayer creates.
        ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = s);
        ActivityController<AudioPlayer> c = Robolectric.buildActivity(AudioPlayer.class, i).setup();
        esperar(() -> mp[0].getState() == State.STARTED);
        assertEquals(DataSource.toDataSource(url), mp[0].getDataSource());
        assertEquals(State.STARTED, mp[0].getState());
        c.destroy();
        // Destroying the activity must release the player.
        assertEquals(State.END, mp[0].getState());
    }

    /** Type "3" messages for "all" or this token; a stalled server does not hold the start. */
    @Test
    public void mensajesTipo3() throws Exception {
        String tk = FirebaseInstanceId.getInstance().getToken();
        // Only the type 3 rows addressed to all or carrying this device's token should toast: B
        // and C, not A or D.
        datos("mensajes.txt", "destino|texto|tipo\nall|A|2\nall|B|3\notro!" + tk + "|C|3\notro|D|3\n");
        radio();
        esperar(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("B") && ShadowToast.showedToast("C"));
        // Start-up must return within 5 s while the fetch hangs; a dialog shows once it is broken
        // off.
        assertTrue(sinRespuesta(() -> Robolectric.buildActivity(RadioActivity.class).setup(), () -> ShadowDialog.getLatestDialog() != null) < 5000);
    }
}
