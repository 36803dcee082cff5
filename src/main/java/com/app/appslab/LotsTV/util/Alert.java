/*
 * Shows a titled message whose OK button, with a null listener, only closes it; show() does not
 * block, so callers continue at once.
 */
package com.app.appslab.LotsTV.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A plain message dialog with an OK button.
 */
public class Alert {

    /**
     * The context must be able to host a dialog window, such as an Activity.
     */
    public void mostrarAlerta(Context context, String titulo, String mensaje) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("OK", null)
                .show();
    }
}
