/*
 * Walks a user's first launch: MainActivity's next intent starts Home, the policy dialog is
 * accepted if it shows, then every visible text on Home is printed and the whole window is drawn
 * into a PNG.
 */
package com.app.appslab.LotsTV;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start, not a test: launches MainActivity in Robolectric with the back-end
 * replacement, follows it to Home as a user would, prints what Home shows and saves
 * target/home.png. Run: mvn -B -q test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends AppTest {

    @Test
    public void iniciar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent siguiente = iniciada(main);
        System.out.println("MainActivity abre: " + siguiente.getComponent().getShortClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, siguiente).setup().get();
        // The dialog shows only while the policy is unaccepted, so it is clicked only when
        // present.
        AlertDialog politica = (AlertDialog) ShadowDialog.getLatestDialog();
        if (politica != null && politica.isShowing()) {
            System.out.println("Diálogo: " + shadowOf(politica).getTitle() + " -> Aceptar");
            politica.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the click's work and any pending loads run before Home is read.
        shadowOf(getMainLooper()).idle();
        imprimir(home.getWindow().getDecorView());
        View vista = home.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size, so the PNG matches what Home drew.
        Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Pantalla guardada en target/home.png");
    }

    /**
     * Walks the tree depth first and prints each shown TextView, buttons included, in child order;
     * a hidden TextView or any other leaf prints nothing.
     */
    private static void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("Home muestra: " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
