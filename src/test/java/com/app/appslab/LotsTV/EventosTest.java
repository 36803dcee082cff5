/*
 * Drives the events screen against the back-end replacement: its rows, taps on upcoming and live
 * events, channel changes in the event player, and how stored dates and times show in the default
 * zone, which zona() restores after each test.
 */
package com.app.appslab.LotsTV;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventosTest extends AppTest {

    /**
     * Read when JUnit builds the instance for each test, before any test changes the default zone.
     */
    TimeZone tz = TimeZone.getDefault();

    @After
    public void zona() {
        TimeZone.setDefault(tz);
    }

    static EventosActivity eventos() {
        return Robolectric.buildActivity(EventosActivity.class).setup().get();
    }

    /**
     * The adapter can appear only after the events arrive, so it is awaited; laying the list out
     * then creates the view holder at position i.
     */
    static View fila(Activity a, int id, int i) {
        RecyclerView rv = a.findViewById(id);
        esperar(() -> rv.getAdapter() != null);
        return disponer(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Each text is followed by ';', so an empty field still shows, e.g. a blank hour gives ";;" at
     * the end.
     */
    static String txt(View v, int... ids) {
        String s = "";
        for (int id : ids) s += ((TextView) v.findViewById(id)).getText() + ";";
        return s;
    }

    static Object img(View v, int id) {
        return ((ImageView) v.findViewById(id)).getDrawable();
    }

    @Test
    public void listaEventos() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        EventosActivity a = eventos();
        View f0 = fila(a, R.id.rv, 0), f1 = fila(a, R.id.rv, 1), d = a.getWindow().getDecorView();
        int[] ids = {R.id.local, R.id.visitante, R.id.estancia, R.id.fecha, R.id.hora};
        // In UTC the live row shows no hour, while the upcoming row shows 23:30.
        assertEquals("Real Madrid;Barcelona;Final;Thu, Jan 2;;", txt(f0, ids));
        assertEquals("America;Chivas;Semifinal;Thu, Jan 1;23:30;", txt(f1, ids));
        esperar(() -> img(f0, R.id.live) instanceof GifDrawable && img(d, R.id.img) instanceof GifDrawable);
        assertTrue(img(f0, R.id.live) instanceof GifDrawable && img(d, R.id.img) instanceof GifDrawable);
        assertNull(img(f0, R.id.icon_reloj));
        assertNull(img(f1, R.id.live));
        assertNotNull(img(f1, R.id.icon_reloj));
    }

    /** A live event opens its channels (each once); a stalled or failed fetch toasts. */
    @Test
    public void eventoEnVivoAbreReproductor() throws Exception {
        EventosActivity a = eventos();
        fila(a, R.id.rv, 1).performClick();
        assertEquals("Este evento aún no empieza", toast());
        fila(a, R.id.rv, 0).performClick();
        Intent i = iniciada(a);
        assertEquals(TvPlayerEvento.class.getName(), i.getComponent().getClassName());
        String b = a.getString(R.string.urlServer) + "media/canal";
        // Each link is url¿label¿channel id, listed channel by channel, two per channel here.
        assertEquals(Arrays.asList(b + "1_a.m3u8¿HD¿1", b + "1_b.m3u8¿SD¿1", b + "2_a.m3u8¿HD¿2", b + "2_b.m3u8¿SD¿2"),
                i.getStringArrayListExtra("links"));
        List<Canal_Modelo> c = (List<Canal_Modelo>) i.getSerializableExtra("canales");
        assertEquals(2, c.size());
        assertEquals("2 Canal Deportes Dos", c.get(1).getId() + " " + c.get(1).getNombre());
        // Swapping the channel file and tapping again still gives two channels, so a repeated tap
        // does not add to the earlier ones.
        datos("canales.txt", "id|nombre\n1|Canal 10\n2|Canal 1");
        fila(a, R.id.rv, 0).performClick();
        assertEquals(2, ((List<?>) iniciada(a).getSerializableExtra("canales")).size());
        ShadowToast.reset();
        // The tap must return within 5 s while requests hang; the toast comes once they are broken
        // off.
        assertTrue(sinRespuesta(fila(a, R.id.rv, 0)::performClick, () -> toast() != null) < 5000);
        assertEquals("No se puede establecer conexión con el servidor.", toast());
    }

    /** A tapped channel plays, even when rows are bound again before the ad ends. */
    @Test
    public void cambiaCanal() throws Exception {
        // The asserts below expect {base} to become urlServer, with two links for channel 1 and
        // one for channel 2.
        datos("enlaces.txt", "idcanal|nombre|link\n1|A|{base}a\n1|B|{base}b\n2|C|{base}c");
        EventosActivity a = eventos();
        fila(a, R.id.rv, 0).performClick();
        TvPlayerEvento p = Robolectric.buildActivity(TvPlayerEvento.class, iniciada(a)).setup().get();
        View d = p.getWindow().getDecorView(), v = p.findViewById(R.id.video);
        String b = a.getString(R.string.urlServer);
        assertEquals("Cargando A;", txt(d, R.id.mensaje));
        // VideoView's private fields are read by reflection to see the URI and headers it was
        // given.
        assertEquals(b + "a", ReflectionHelpers.getField(v, "mUri").toString());
        fila(p, R.id.canales, 1).performClick();
        RecyclerView rv = p.findViewById(R.id.canales);
        // Rebinding row 0 while the ad runs must not undo the tap on channel C.
        rv.getAdapter().notifyItemChanged(0);
        disponer(rv);
        esperar(() -> txt(d, R.id.mensaje).equals("Cargando C;"));
        assertEquals("Cargando C;", txt(d, R.id.mensaje));
        assertEquals(b + "c", ReflectionHelpers.getField(v, "mUri").toString());
        assertEquals(b + "eventos/1", ((Map) ReflectionHelpers.getField(v, "mHeaders")).get("Referer"));
    }

    @Test
    public void conversionDeFecha() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Evento e = new Evento();
        e.setFecha("2020-01-01");
        e.setHora("20:00:00");
        // At UTC+5:30, 20:00 shows as 06:30 the next day, a 10.5 h shift, so stored times read as
        // UTC−5; the 2020 event is in play, the 2099 one not.
        assertEquals("06:30 Thu, Jan 2 true", e.getHora() + " " + e.getFecha() + " " + e.estaEnJuego());
        e.setFecha("2099-01-01");
        e.setHora("18:30:00");
        assertEquals("05:00 Fri, Jan 2 false", e.getHora() + " " + e.getFecha() + " " + e.estaEnJuego());
    }
}
