/*
 * Tests the movies screen: genre tabs with counts, how a tapped movie's link turns into the URL
 * the player gets, the fallback to the movie's own link, and extractUrls.
 */
package com.app.appslab.LotsTV;

import static com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterPelicula.extractUrls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class PeliculasTest extends AppTest {

    NavigationPeliculasActivity abrir() {
        NavigationPeliculasActivity a = Robolectric.buildActivity(NavigationPeliculasActivity.class).setup().get();
        // The ViewPager's adapter is set only once the movies arrive, so it is awaited.
        esperar(() -> a.mViewPager.getAdapter() != null);
        return a;
    }

    @Test
    public void pestanasPorGenero() {
        assertEquals(Arrays.asList("todos (2)", "Accion (1)", "Comedia (1)"), pestanas(abrir(), R.id.tabs_s));
    }

    /** rapidvideo link: last URL of its page; other link: its body; Player plays it. */
    @Test
    public void tocarPeliculaAbrePlayer() {
        NavigationPeliculasActivity a = abrir();
        ViewPager vp = a.findViewById(R.id.container_s);
        String media = a.getString(R.string.urlServer) + "media/";
        // Row 0 links to a page whose last URL is played; row 1's link returns the playable URL as
        // its body.
        fila(vp, 0, 0).performClick();
        assertEquals(media + "peli1.mp4", iniciada(a).getStringExtra("url"));
        fila(vp, 0, 1).performClick();
        Intent i = iniciada(a);
        assertEquals(media + "peli2.mp4", i.getStringExtra("url"));
        // Player starts the video and shows the movie's name and synopsis.
        Player p = Robolectric.buildActivity(Player.class, i).setup().get();
        VideoView v = p.findViewById(R.id.video);
        assertEquals(media + "peli2.mp4", shadowOf(v).getVideoURIString());
        assertEquals(true, v.isPlaying());
        assertEquals("Risas en Familia", ((TextView) p.findViewById(R.id.nombre)).getText().toString());
        assertEquals("Una familia numerosa se va de vacaciones a la playa.",
                ((TextView) p.findViewById(R.id.sinopsis)).getText().toString());
    }

    /** A stalled or URL-less rapidvideo page does not hold the tap: the movie's own link plays. */
    @Test
    public void peliculaSinUrlUsaSuEnlace() throws Exception {
        NavigationPeliculasActivity a = abrir();
        View f = fila(a.findViewById(R.id.container_s), 0, 0);
        String link = a.getString(R.string.urlServer) + "rapidvideo/e/peli1";
        // With the page stalled, the tap still starts within 5 s, using the movie's own link.
        assertTrue(sinRespuesta(f::performClick, () -> shadowOf(a).peekNextStartedActivity() != null) < 5000);
        assertEquals(link, iniciada(a).getStringExtra("url"));
        // A page with no URL in it also falls back to the link.
        datos("rapidvideo.html", "<p>sin enlaces</p>");
        f.performClick();
        assertEquals(link, iniciada(a).getStringExtra("url"));
    }

    @Test
    public void extractUrlsGuardaLaUltima() {
        // Of two URLs the later one wins; text without one gives an empty string.
        assertEquals("https://b.tv/y", extractUrls("ver http://a.tv/x o https://b.tv/y ya"));
        assertEquals("", extractUrls("sin enlaces"));
    }
}
