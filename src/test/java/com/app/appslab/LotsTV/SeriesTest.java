/*
 * Exercises the series list and detail screens under Robolectric against the local back end that
 * AppTest starts on urlServer's port. Each test builds an activity, waits on the main looper with
 * esperar until its ViewPager has an adapter or a dialog shows, then taps rows through fila and
 * reads the Intent that was started with iniciada. datos swaps one served file for a single case.
 * sinRespuesta leaves requests unanswered, to check that a tap or a start returns within 5000 ms
 * and that the screen reacts once those connections are broken.
 */
package com.app.appslab.LotsTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

public class SeriesTest extends AppTest {

    /**
     * setup() drives the activity through create, start and resume; anything loaded from the
     * server arrives later, so callers wait with esperar.
     */
    SeriesActivity abrir() {
        return Robolectric.buildActivity(SeriesActivity.class).setup().get();
    }

    /** Series tabs; a series opens its detail with season tabs; a chapter opens Player. */
    @Test
    public void seriesTemporadasYCapitulos() {
        SeriesActivity a = abrir();
        ViewPager vp = a.findViewById(R.id.container_s);
        // The tabs can only be read once the pager has an adapter, so this waits for the series
        // reply to be turned into pages.
        esperar(() -> vp.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("todos (2)", "Drama (1)", "Policiaca (1)")),
                new HashSet<>(pestanas(a, R.id.tabs_s)));
        // The first row of page 0 is series "1"; its tap should start the detail screen with that
        // id as extra "id".
        fila(vp, 0, 0).performClick();
        Intent i = iniciada(a);
        assertEquals("1", i.getStringExtra("id"));
        // The detail screen is built from the very Intent the tap produced, so it loads series
        // "1".
        SerieDetalleActivity d = Robolectric.buildActivity(SerieDetalleActivity.class, i).setup().get();
        assertEquals("La Casa del Faro", ((TextView) d.findViewById(R.id.nombre)).getText().toString());
        assertEquals("Los secretos de un pueblo costero salen a la luz.",
                ((TextView) d.findViewById(R.id.sinopsis)).getText().toString());
        ViewPager c = d.findViewById(R.id.container_serieDetalle);
        esperar(() -> c.getAdapter() != null);
        // Unlike the genre tabs, the season tabs are compared in order, with chapter counts of 2
        // and 1.
        assertEquals(Arrays.asList("TEMPORADA 1 (2)", "TEMPORADA 2 (1)"), pestanas(d, R.id.tabs_serieDetalle));
        // Derived from urlServer, so the expected URLs follow whatever port the local server uses.
        String media = a.getString(R.string.urlServer) + "media/";
        fila(c, 0, 0).performClick();
        assertEquals(media + "cap1.mp4", iniciada(d).getStringExtra("url"));
        fila(c, 0, 1).performClick();
        // Each tap is checked against the next started Intent, because iniciada consumes the
        // previous one.
        assertEquals(media + "cap2.mp4", iniciada(d).getStringExtra("url"));
    }

    /** Type "2" messages for "all" or a list with this token show; others do not; a stalled server holds no start. */
    @Test
    public void mensajesDelServidor() throws Exception {
        // After the header row, two type "2" rows should show: one to "all" and one to a list
        // ending with this device's token. The row to a list without the token and the type "3"
        // row should not show.
        datos("mensajes.txt", "destino|texto|tipo\nall|Hola|2\nx!" + FirebaseInstanceId.getInstance().getToken()
                + "|Para ti|2\nx!y|Ajeno|2\nall|Radio|3\n");
        abrir();
        // Messages arrive asynchronously, so this waits for both wanted toasts before asserting.
        esperar(() -> showedToast("Hola") && showedToast("Para ti"));
        assertTrue(showedToast("Hola") && showedToast("Para ti"));
        assertFalse(showedToast("Ajeno") || showedToast("Radio"));
        // A second series screen opened while requests stall must finish setup in under 5000 ms;
        // the wait ends once the broken connections have led to a dialog.
        assertTrue(sinRespuesta(this::abrir, () -> ShadowDialog.getLatestDialog() != null) < 5000);
    }

    /** A stalled or URL-less rapidvideo page does not hold the chapter tap: its own link plays. */
    @Test
    public void capituloSinUrlUsaSuEnlace() throws Exception {
        // Built straight with id "1" instead of from a tap on the series list.
        SerieDetalleActivity d = Robolectric.buildActivity(SerieDetalleActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ViewPager c = d.findViewById(R.id.container_serieDetalle);
        esperar(() -> c.getAdapter() != null);
        View f = fila(c, 0, 0);
        // The chapter's own link, which is expected to play whenever the page at that link yields
        // no URL.
        String link = d.getString(R.string.urlServer) + "rapidvideo/e/cap1";
        // First case: the page request stalls, yet the tap must return in time and, once the
        // connection breaks, start playback with the chapter's link.
        assertTrue(sinRespuesta(f::performClick, () -> shadowOf(d).peekNextStartedActivity() != null) < 5000);
        assertEquals(link, iniciada(d).getStringExtra("url"));
        // Second case: the page is served but holds nothing to take a URL from.
        datos("rapidvideo.html", "<p>sin enlaces</p>");
        f.performClick();
        assertEquals(link, iniciada(d).getStringExtra("url"));
    }

    /** A chapter reply that comes after the detail screen is closed shows nothing. */
    @Test
    public void detalleCerradoNoAvisa() throws Exception {
        // A one-element array, so the listener lambda can set it; it turns true when the
        // activity's queue reports a finished request, that is, once the stalled reply has been
        // handled.
        boolean[] fin = {false};
        sinRespuesta(() -> {
            ActivityController<SerieDetalleActivity> c = Robolectric.buildActivity(SerieDetalleActivity.class, new Intent().putExtra("id", "1")).setup();
            ((RequestQueue) getField(c.get(), "request")).addRequestEventListener((r, e) -> fin[0] |= e == RequestQueue.RequestEvent.REQUEST_FINISHED);
            // Destroyed while its request still hangs, so the failure that follows the broken
            // connection reaches a closed screen.
            c.pause().stop().destroy();
        }, () -> fin[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Removing series.txt makes the list request fail, which should show the no-connection dialog.
     */
    @Test
    public void erroresDeConsulta() throws Exception {
        datos("series.txt", null);
        SeriesActivity a = abrir();
        assertEquals("No hay conexión a internet", dialogo());
        // onResponse is fed an empty object directly, with none of the fields a series reply
        // carries, to reach the processing-error dialog.
        a.onResponse(new JSONObject());
        assertEquals("No se puede procesar la consulta.", dialogo());
    }
}
