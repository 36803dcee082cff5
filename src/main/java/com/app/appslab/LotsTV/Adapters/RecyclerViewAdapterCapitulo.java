/*
 * Lists episodes by name. Tapping one resolves a playable URL on a worker thread and builds a
 * Player Intent with the episode's details and fixed "ta" and "da" extras. It then returns to the
 * main thread to show an interstitial, whose closing or failure starts that Intent. If resolving
 * throws, the Intent is built from the raw link and carries no cover image. The field i carries
 * the Intent from the worker thread to the ad listener.
 */
package com.app.appslab.LotsTV.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.appslab.LotsTV.CapituloModelo;
import com.app.appslab.LotsTV.Player;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.util.GetContents;
import com.app.appslab.LotsTV.util.GetContents2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecyclerViewAdapterCapitulo extends RecyclerView.Adapter<RecyclerViewAdapterCapitulo.ViewHolder> {
    public List<CapituloModelo> canales;
    private Context mContext;

    /**
     * Written by the worker thread and later read by the ad callbacks on the main thread.
     */
    Intent i;

    InterstitialAd interstitial;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nombre_canal;

        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            nombre_canal = (TextView) itemView.findViewById(R.id.nombre_canal);

            cardView = (CardView) itemView.findViewById(R.id.card_radio);
        }
    }

    public RecyclerViewAdapterCapitulo(Context ctx, List<CapituloModelo> canal) {
        canales = canal;
        mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nombre_canal.setText(canales.get(position).getNombre());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured before the thread starts, so the worker uses the episode that was
                // tapped.
                final CapituloModelo capitulo = canales.get(position);
                // The link is resolved on a worker thread, so a slow host does not freeze the
                // screen; the ad, and then the player, start back on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String data;
                            // Only links that contain "rapidvideo" are fetched with GetContents and
                            // reduced to the last URL found. All other links use the GetContents2 result
                            // as it is. get() blocks this worker thread until the task ends.
                            if(capitulo.getLink().contains("rapidvideo")) {
                                data = new GetContents().execute(capitulo.getLink(), "").get();
                                data = extractUrls(data);
                                // A page with no URL in it falls back to the original link.
                                if (data.isEmpty()) data = capitulo.getLink();
                            }else {
                                data = new GetContents2().execute(capitulo.getLink(), "").get();
                            }

                            i = new Intent(mContext, Player.class);
                            i.putExtra("url", data);
                            i.putExtra("nombre", capitulo.getNombre());
                            i.putExtra("sinopsis", capitulo.getSinopsis());

                            // The cover URL is a fixed base with the episode's image name
                            // appended.
                            i.putExtra("img", "http://api.media-host.example/covers/"+capitulo.getImg());

                            i.putExtra("ta","SE_");
                            i.putExtra("da","2");
                            i.putExtra("id",capitulo.getId());
                        }
                        catch(Exception ex1){
                            ex1.printStackTrace();

                            System.out.println("Excepcion");

                            // This fallback leaves out the "img" extra. It also covers an empty
                            // extractUrls result if getLink throws.
                            i = new Intent(mContext, Player.class);
                            i.putExtra("url", capitulo.getLink());
                            i.putExtra("nombre", capitulo.getNombre());
                            i.putExtra("sinopsis", capitulo.getSinopsis());


                            i.putExtra("ta","SE_");
                            i.putExtra("da","2");
                            i.putExtra("id",capitulo.getId());
                        }

                        // The ad is built and loaded on the main thread, after i has been set on
                        // this thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mostrarIntertitialAd();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return canales.size();
    }

    /**
     * Replaces the list with a copy of the given one and redraws every row.
     */
    public void setFilter(List<CapituloModelo> CapituloModel) {
        canales = new ArrayList<>();
        canales.addAll(CapituloModel);
        notifyDataSetChanged();
    }

    public void mostrarIntertitialAd() {
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");

        AdRequest ad = new AdRequest.Builder()
                .build();

        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);

        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));

        interstitial.loadAd(ad);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mContext.startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                if (anuncio.isLoaded()) {
                    anuncio.show();
                } else {
                    mContext.startActivity(i);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The parameter i shadows the field, so the Intent is reached through the outer
                // instance.
                mContext.startActivity(RecyclerViewAdapterCapitulo.this.i);
            }
        });
    }

    public String extractUrls(String input)
    {
        System.out.println("el texto que llega es: "+input);
        /*La siguiente expresión regular trata capturar enlaces que puedan estar incluidos
          dentro de otros textos*/
        String linkDevuelto="";

        // Matches one of the listed schemes, case-insensitively, followed by ":" and one or more
        // "//" or backslash pairs. The tail is a run of the allowed characters, where "\+-=" is a
        // range that takes in every character from "+" to "=".
        Pattern p = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);



        Matcher m = p.matcher(input);
        while (m.find())
        {
            int start = m.start(0);
            int end = m.end(0);
            linkDevuelto=input.substring(start, end);

        }
        System.out.println("Sacamos esta url: "+linkDevuelto);
        return linkDevuelto;
    }
}
