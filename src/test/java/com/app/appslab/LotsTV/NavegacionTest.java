/*
 * Covers the side drawer shared by four section screens: each menu item closes the drawer and
 * opens its screen once the ad is done, the back key closes the drawer before it leaves, and the
 * plain text screens show their strings.
 */
package com.app.appslab.LotsTV;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavegacionTest extends AppTest {

    /**
     * ITEMS and DESTINOS are parallel: the item at k opens the activity at k.
     */
    static final int[] ITEMS = {R.id.nav_tv, R.id.nav_pelicula, R.id.nav_serie, R.id.nav_radio, R.id.nav_eventos,
            R.id.nav_acercaDe, R.id.nav_Contacto, R.id.nav_controlParental, R.id.nav_donaciones};
    static final Class<?>[] DESTINOS = {NavigationDrawerActivity.class, NavigationPeliculasActivity.class,
            SeriesActivity.class, RadioActivity.class, EventosActivity.class, AcercaDeActivity.class,
            ContactoActivity.class, ControlParentalActivity.class, DonacionesActivity.class};

    /**
     * The screens that hold the drawer, each tried against every item.
     */
    static final Class[] SECCIONES = {SeriesActivity.class, RadioActivity.class, NavigationDrawerActivity.class,
            NavigationPeliculasActivity.class};

    static DrawerLayout abrir(Activity a) {
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // Opening without animation lets the state be asserted at once.
        d.openDrawer(GravityCompat.START, false);
        assertTrue(d.isDrawerOpen(GravityCompat.START));
        return d;
    }

    /** Draws frames (as the host would) until the drawer's closing slide ends. */
    static void cerrado(Activity a, DrawerLayout d) {
        // Drawing into a 1x1 bitmap gives the drawer's slide a frame each step; at most 20 steps
        // of 100 ms, 2 s in all, before the closed state is asserted.
        Canvas k = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int n = 0; n < 20 && d.isDrawerOpen(GravityCompat.START); n++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            a.getWindow().getDecorView().draw(k);
        }
        assertFalse(d.isDrawerOpen(GravityCompat.START));
    }

    /** Each section: each drawer item closes the drawer and opens its section after the ad. */
    @Test
    public void cajonAbreCadaSeccionTrasElAnuncio() {
        for (Class<? extends Activity> c : SECCIONES) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            for (int k = 0; k < ITEMS.length; k++) {
                DrawerLayout d = abrir(a);
                ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(ITEMS[k], 0);
                // Nothing starts at the tap; it waits for the drawer and the ad.
                assertNull(shadowOf(a).peekNextStartedActivity());
                cerrado(a, d);
                // The item for the screen already shown starts nothing.
                if (DESTINOS[k] == c) assertNull(shadowOf(a).getNextStartedActivity());
                else assertEquals(DESTINOS[k].getName(), iniciada(a).getComponent().getClassName());
            }
        }
    }

    @Test
    public void atrasCierraElCajonYLuegoSale() {
        for (Class<? extends Activity> c : SECCIONES) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            DrawerLayout d = abrir(a);
            // The first back only closes the drawer; the second finishes the screen.
            a.onBackPressed();
            cerrado(a, d);
            assertFalse(a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void pantallasMuestranSuTexto() {
        Class<?>[] c = {AcercaDeActivity.class, ContactoActivity.class, DonacionesActivity.class};
        int[] t = {R.string.acerca_de_texto, R.string.contacto_texto, R.string.donaciones_texto};
        for (int i = 0; i < 3; i++) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) c[i]).setup().get();
            // On these screens the content root is itself the TextView.
            TextView v = (TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(a.getString(t[i]), v.getText().toString());
        }
    }
}
