/*
 * Exercises the channel screens under Robolectric: NavigationDrawerActivity's tabbed channel
 * lists, the tap that fetches and decrypts a channel's links and opens TvPlayer, the PIN check on
 * the adult channel, favourites kept in CanalDB, and the grid and filter adapters. abrir waits
 * until the tabs or a dialog appear. pagina and fila reach a page's RecyclerView through the
 * activity's static pager adapter and lay it out, so that its rows exist. AppTest's datos and
 * sinRespuesta change what the local back end serves, or keep it silent, for the error cases.
 */
package com.app.appslab.LotsTV;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterCanal;
import com.app.appslab.LotsTV.BD.CanalDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TvTest extends AppTest {

    /**
     * Kept in a field so that the helpers and iniciada(a) reach the activity that abrir opened.
     */
    NavigationDrawerActivity a;

    NavigationDrawerActivity abrir() {
        a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Ends on tabs or on a dialog, so the failure tests do not spin through all 300 rounds of
        // esperar.
        esperar(() -> ((TabLayout) a.findViewById(R.id.tabs_s)).getTabCount() > 0 || ShadowDialog.getLatestDialog() != null);
        return a;
    }

    static RecyclerView pagina(int p) {
        // getAdaparterPage is static, so it gives the pager adapter of the latest activity; the
        // page's view is the RecyclerView that ListaFragment returns from onCreateView.
        RecyclerView rv = (RecyclerView) NavigationDrawerActivity.getAdaparterPage().getItem(p).getView();
        shadowOf(getMainLooper()).idle();
        // Laid out at 1080x1920 so that view holders exist; without a layout pass,
        // findViewHolderForAdapterPosition finds none.
        return disponer(rv);
    }

    static View fila(int p, int i) {
        return pagina(p).findViewHolderForAdapterPosition(i).itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static VideoView video(Intent i) {
        // Each call builds a new TvPlayer from the Intent and checks that its VideoView has been
        // started.
        VideoView v = Robolectric.buildActivity(TvPlayer.class, i).setup().get().findViewById(R.id.video);
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        return v;
    }

    static Canal_Modelo canal(String id, String nombre) {
        Canal_Modelo c = new Canal_Modelo();
        c.setId(id);
        c.setNombre(nombre);
        // The image name follows the id, for example "2.png"; genre "1" keeps these channels away
        // from the PIN-guarded genre "7".
        c.setImg(id + ".png");
        c.setIdGenero("1");
        return c;
    }

    static GridView grid(GridAdapter g) {
        GridView v = new GridView(RuntimeEnvironment.getApplication());
        v.setAdapter(g);
        // Laid out so that the GridView creates its cells, which are what getChildCount counts.
        return disponer(v);
    }

    /** Tabs: favourites, all, one per genre, with counts. */
    @Test
    public void listaCanalesEnPestanas() {
        assertEquals(Arrays.asList("Favoritos", "todos (4)", "Deportes (2)", "Noticias (1)", "Adultos (1)"),
                pestanas(abrir(), R.id.tabs_s));
        assertEquals(4, pagina(1).getAdapter().getItemCount());
        assertEquals("Canal Deportes Uno", texto(fila(1, 0), R.id.nombre_canal));
    }

    /** A tap decrypts the links and opens TvPlayer, which plays the first; also url + useragent. */
    @Test
    public void tocarCanalReproduce() {
        String base = abrir().getString(R.string.urlServer) + "media/canal1_";
        fila(1, 0).performClick();
        Intent i = iniciada(a);
        assertEquals(TvPlayer.class.getName(), i.getComponent().getClassName());
        // Each entry is a URL, then "¿", then a quality name, as agregarLinkCanal joins them; HD
        // comes before SD.
        assertEquals(Arrays.asList(base + "a.m3u8¿HD", base + "b.m3u8¿SD"), i.getStringArrayListExtra("links"));
        // TvPlayer plays the part before "¿" of the first entry.
        assertEquals(base + "a.m3u8", shadowOf(video(i)).getVideoURIString());
        // The other way in is a single url plus a useragent extra; the VideoView's private mUri
        // and mHeaders are read by reflection to see the User-Agent header that goes with the
        // stream.
        VideoView v = video(new Intent(a, TvPlayer.class).putExtra("url", "http://x/v").putExtra("useragent", "UA"));
        assertEquals("http://x/v", getField(v, "mUri").toString());
        assertEquals("UA", ((Map) getField(v, "mHeaders")).get("User-Agent"));
    }

    /** Genre 7: no PIN offers CREAR PIN; wrong PIN toasts; right PIN plays. */
    @Test
    public void canalAdultosPidePin() {
        abrir();
        fila(1, 3).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no "PIN" preference saved, the dialog offers to create one instead of asking for
        // it.
        assertEquals("CREAR PIN", d.getButton(BUTTON_POSITIVE).getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(ControlParentalActivity.class.getName(), iniciada(a).getComponent().getClassName());
        // Written straight into the preferences that ControlParentalActivity uses, skipping its
        // screen.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("PIN", "1234").commit();
        pin("0000");
        assertEquals("PIN incorrecto", toast());
        // A wrong PIN starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        pin("1234");
        assertEquals(TvPlayer.class.getName(), iniciada(a).getComponent().getClassName());
    }

    void pin(String p) {
        // Remembers the last dialog, so the wait below ends only when this tap has shown a new
        // one.
        android.app.AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        fila(1, 3).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editPin)).setText(p);
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The star adds to favourites and is drawn, a second tap removes, Deshacer puts it back. */
    @Test
    public void estrellaFavoritos() {
        abrir().mViewPager.setCurrentItem(1);
        CanalDB db = new CanalDB(a);
        fila(1, 0).findViewById(R.id.fav).performClick();
        // The row is looked up again after the tap, and the wait lasts until its star has a
        // drawable.
        ImageView estrella = fila(1, 0).findViewById(R.id.fav);
        esperar(() -> estrella.getDrawable() != null);
        assertNotNull(estrella.getDrawable());
        assertEquals("Canal Deportes Uno", ((Canal_Modelo) db.loadFavoritos().get(0)).getNombre());
        // The new favourite also appears as the first row of page 0.
        assertEquals("Canal Deportes Uno", texto(fila(0, 0), R.id.nombre_canal));
        fila(1, 0).findViewById(R.id.fav).performClick();
        assertTrue(db.loadFavoritos().isEmpty());
        shadowOf(getMainLooper()).idle();
        // Removing the favourite offers a Snackbar whose action, Deshacer, inserts the channel
        // again.
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, db.loadFavoritos().size());
    }

    /** A Favoritos row opens its channel; its star removes it from the table and the list. */
    @Test
    public void favoritosAbreYQuita() {
        // Inserted before the activity opens, so the Favoritos page starts with exactly one row.
        new CanalDB(RuntimeEnvironment.getApplication()).insertCanal(canal("2", "Canal Deportes Dos"));
        abrir();
        fila(0, 0).performClick();
        // The favourite's links are fetched from the server just as for a channel row; channel "2"
        // has two.
        assertEquals(2, iniciada(a).getStringArrayListExtra("links").size());
        fila(0, 0).findViewById(R.id.fav).performClick();
        assertTrue(new CanalDB(a).loadFavoritos().isEmpty());
        // The Favoritos page must drop the row itself, not only the table entry.
        assertEquals(0, pagina(0).getAdapter().getItemCount());
    }

    /** A stalled server holds no tap, on a channel or a favourite; a failed or empty reply toasts. */
    @Test
    public void canalSinEnlacesAvisa() throws Exception {
        new CanalDB(RuntimeEnvironment.getApplication()).insertCanal(canal("2", "Canal Deportes Dos"));
        abrir();
        String aviso = "No se puede establecer conexión con el servidor.";
        for (int p = 0; p < 2; p++) {
            View f = fila(p, 0);
            // Cleared first, so toast() sees only the toast that this tap produced.
            ShadowToast.reset();
            // The tap must return in under 5000 ms while the server is silent; the toast comes
            // once the connection breaks.
            assertTrue(sinRespuesta(f::performClick, () -> aviso.equals(toast())) < 5000);
            assertEquals(aviso, toast());
        }
        // Without enlaces.txt, the links reply carries no links, and each tap should give the same
        // toast.
        datos("enlaces.txt", null);
        for (int p = 0; p < 2; p++) {
            ShadowToast.reset();
            fila(p, 0).performClick();
            esperar(() -> toast() != null);
            assertEquals(aviso, toast());
        }
        // None of the failed taps started an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Without the service: the no-connection dialog, whose OK closes the screen. */
    @Test
    public void sinServidorAvisa() throws Exception {
        // Without canales.txt, the channel request fails and the no-connection dialog is expected.
        datos("canales.txt", null);
        abrir();
        assertEquals("No hay conexión a internet", dialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // OK on that dialog closes the screen.
        assertTrue(a.isFinishing());
    }

    /** Saves the PIN; refuses an empty one. */
    @Test
    public void controlParentalGuardaPin() {
        ControlParentalActivity c = Robolectric.buildActivity(ControlParentalActivity.class).setup().get();
        EditText e = c.findViewById(R.id.editPin);
        // The save button is reached by position, as the second child of the PIN field's parent.
        View boton = ((ViewGroup) e.getParent()).getChildAt(1);
        boton.performClick();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        assertEquals("Escribe un PIN", toast());
        // An empty PIN leaves the preference unset.
        assertFalse(p.contains("PIN"));
        e.setText("1234");
        boton.performClick();
        assertEquals("1234", p.getString("PIN", null));
    }

    /** GridAdapter shows one image cell per channel. */
    @Test
    public void gridUnaCeldaPorCanal() {
        GridView g = grid(new GridAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(canal("1", "A"), canal("2", "B"), canal("3", "C"))));
        // Three channels give three laid-out cells, each holding the cover image view.
        assertEquals(3, g.getChildCount());
        assertNotNull(g.getChildAt(2).findViewById(R.id.img_pelicula));
    }

    /** setFilter replaces the rows of the channel adapter and the grid. */
    @Test
    public void setFilterReemplazaFilas() {
        abrir();
        List<Canal_Modelo> l = Arrays.asList(canal("9", "Filtrado"));
        ((RecyclerViewAdapterCanal) pagina(1).getAdapter()).setFilter(l);
        // getChildCount counts laid-out rows, so after the filter only the one filtered channel
        // remains.
        assertEquals(1, pagina(1).getChildCount());
        assertEquals("Filtrado", texto(fila(1, 0), R.id.nombre_canal));
        GridAdapter g = new GridAdapter(a, Arrays.asList(canal("1", "A"), canal("2", "B")));
        // GridAdapter's setFilter is checked the same way, on a fresh grid with two channels cut
        // down to one.
        g.setFilter(l);
        assertEquals(1, grid(g).getChildCount());
    }
}
