package com.app.appslab.LotsTV.util;

import android.content.Context;

import com.app.appslab.LotsTV.HomeActivity;

public class Utility {

    /**
     * Blocking GET of url: the body with its lines joined, or null offline or on an error.
     */
    public static String obtenerLinksCanal(Context context, String url) {
        return HomeActivity.obtenerContenidoUrl(context, url, "Dalvik");
    }
}
