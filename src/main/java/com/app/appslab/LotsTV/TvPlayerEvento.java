/*
 * Plays a live event and lets the user switch among its links. onCreate stores the links, Referer,
 * VideoView and message view in static fields, fills the channel list and plays link 0;
 * RecyclerViewAdapterEvento then calls setI, cambiarMensajeCarga and buscaLink on those same
 * fields to switch.
 */
package com.app.appslab.LotsTV;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterEvento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a live event: the extra "links" (each "url¿name¿channelId") with the extra "url_ref" as
 * the Referer, starting with link 0, and lists the event's channels ("canales") to switch to.
 * RecyclerViewAdapterEvento switches through the static members.
 */
public class TvPlayerEvento extends AppCompatActivity {

    /**
     * Static and shared with the adapter; each onCreate overwrites them, so the newest instance
     * wins.
     */
    private static ArrayList<String> linksCanales;
    /**
     * The index cambiarMensajeCarga reads; set it with setI before calling that method.
     */
    private static int i;
    private static String urlRef;
    private static VideoView videoView;
    private static TextView mensaje;

    public static ArrayList<String> getLinksCanales() {
        return linksCanales;
    }

    public static void setI(int j) {
        i = j;
    }

    /**
     * Shows field 1 of the current link; e.g. "<url>¿Canal 5¿7" shows "Canal 5".
     */
    public static void cambiarMensajeCarga() {
        mensaje.setText(mensaje.getContext().getString(R.string.cargando, linksCanales.get(i).split("¿")[1]));
    }

    /**
     * Takes its own index rather than i, plays field 0 of that entry and sends urlRef as the
     * Referer header.
     */
    public static void buscaLink(int j) {
        videoView.setVideoURI(Uri.parse(linksCanales.get(j).split("¿")[0]),
                Collections.singletonMap("Referer", urlRef));
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);
        videoView = (VideoView) findViewById(R.id.video);
        mensaje = (TextView) findViewById(R.id.mensaje);
        // Each entry has the form "url¿name¿channelId".
        linksCanales = getIntent().getStringArrayListExtra("links");
        urlRef = getIntent().getStringExtra("url_ref");

        RecyclerView canales = (RecyclerView) findViewById(R.id.canales);
        canales.setLayoutManager(new LinearLayoutManager(this));
        canales.setAdapter(new RecyclerViewAdapterEvento(this,
                (List<Canal_Modelo>) getIntent().getSerializableExtra("canales")));

        // Order: choose the index, show its name, then start its stream.
        setI(0);
        cambiarMensajeCarga();
        buscaLink(0);
    }
}
