/*
 * Reads a URL's response body as UTF-8 on AsyncTask's background thread, line by line, and gives
 * the text with every line ending in '\n', or null when opening, connecting or reading throws.
 */
package com.app.appslab.LotsTV.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text of the page at params[0] off the main thread. The result is null on an error.
 */
public class GetContents extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Both 15 s limits turn a stalled server into an exception, so the task ends with null
            // instead of waiting on.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            StringBuilder texto = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String linea;
            while ((linea = reader.readLine()) != null) {
                texto.append(linea).append('\n');
            }
            connection.disconnect();
            return texto.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
