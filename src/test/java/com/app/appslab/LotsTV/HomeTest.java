/*
 * Checks Home's start-up against the back-end replacement: the policy dialog and its stored
 * answer, the visit report, the one-time shortcut, the version check read from propiedades.txt,
 * and the buttons that open each section once the ad is done.
 */
package com.app.appslab.LotsTV;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens Home and waits for its version check's toast. */
    static HomeActivity homeConAviso() {
        ShadowToast.reset();
        HomeActivity h = home();
        esperar(() -> toast() != null);
        return h;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Policy dialog until accepted, Declinar closes; visit ping; shortcut once; no version toast. */
    @Test
    public void politicaVisitaYAccesoDirecto() {
        // server is shared by every test, so only visits after this count are looked at.
        int n = server.visits().size();
        home();
        // POLI is written by the version check, so waiting for it means that check has finished.
        esperar(() -> server.visits().size() > n && prefs().contains("POLI"));
        // The visit report carries this device's instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.visits().get(n));
        assertNull(toast());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("si", prefs().getString("POLITICA", null));
        ShadowAlertDialog.reset();
        home();
        // Once accepted, a later start shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Two starts sent exactly one shortcut broadcast.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

        // With preferences cleared the dialog returns, and its negative button finishes Home.
        prefs().edit().clear().commit();
        HomeActivity h = home();
        assertFalse(h.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(h.isFinishing());
    }

    /** Version check: minimum closes, recommended suggests, a bad or stalled reply: no connection. */
    @Test
    public void versionMinimaRecomendadaYSinConexion() throws Exception {
        // A fourth field of 9 forces closing, while 3 with a fifth of 2 only suggests updating;
        // the sixth field is stored under POLI.
        datos("propiedades.txt", "a;b;c;9;3;p1");
        HomeActivity h = homeConAviso();
        assertEquals("Debes actualizar tu aplicación", toast());
        assertTrue(h.isFinishing());
        assertEquals("p1", prefs().getString("POLI", null));
        datos("propiedades.txt", "a;b;c;3;2;p2");
        h = homeConAviso();
        assertEquals("Te recomendamos actualizar tu aplicación", toast());
        assertFalse(h.isFinishing());
        assertEquals("p2", prefs().getString("POLI", null));
        // A line missing its sixth field and a missing file both count as no connection.
        for (String s : new String[]{"a;b;c;3;2", null}) {
            datos("propiedades.txt", s);
            homeConAviso();
            assertEquals("No tienes conexion", toast());
        }
        ShadowToast.reset();
        // Start-up must return within 5 s while requests hang.
        assertTrue(sinRespuesta(HomeTest::home, () -> toast() != null) < 5000);
        assertEquals("No tienes conexion", toast());
    }

    @Test
    public void botonesAbrenSuSeccionTrasElAnuncio() {
        HomeActivity h = home();
        // The first four children of the content root are the section buttons, in the order of c.
        ViewGroup g = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] c = {NavigationDrawerActivity.class, NavigationPeliculasActivity.class, SeriesActivity.class, RadioActivity.class};
        for (int i = 0; i < 4; i++) {
            g.getChildAt(i).performClick();
            // Nothing starts on the click itself, only after the ad reports back.
            assertNull(shadowOf(h).peekNextStartedActivity());
            assertEquals(c[i].getName(), iniciada(h).getComponent().getClassName());
        }
    }
}
