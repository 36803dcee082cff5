/*
 * Lists an event's channels. Tapping one shows an interstitial, and whatever the ad does, the
 * event player then switches to that channel through TvPlayerEvento's static methods. The switch
 * finds the channel's index by matching the third field of each entry in TvPlayerEvento's link
 * list against the channel id.
 */
package com.app.appslab.LotsTV.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.TvPlayerEvento;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterEvento extends RecyclerView.Adapter<RecyclerViewAdapterEvento.ViewHolder> {
    public List<Canal_Modelo> canales;
    private Context mContext;


    /**
     * Taken from TvPlayerEvento once, in the constructor. The switch then searches this list by
     * index.
     */
    ArrayList<String> linksCanales;

    Intent i;

    InterstitialAd interstitial;

    Canal_Modelo aux;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nombre_canal;

        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            nombre_canal = (TextView) itemView.findViewById(R.id.nombre_canal);

            cardView = (CardView) itemView.findViewById(R.id.card_radio);
        }
    }

    public RecyclerViewAdapterEvento(Context ctx, List<Canal_Modelo> canal) {
        canales = canal;
        mContext = ctx;
        linksCanales=TvPlayerEvento.getLinksCanales();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Overwritten by every bind. The click handler sets it again, so a tap always uses its own
        // row.
        aux = canales.get(position);

        holder.nombre_canal.setText(canales.get(position).getNombre());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MOSTRAMOS AD Y CAMBIA EL CANAL

                aux = canales.get(position);

                mostrarIntertitialAd();

            }
        });
    }
    /**
     * Scans the links in order and acts on the first entry whose third separator-split field
     * equals the channel id. For example, a match at index 3 calls setI(3), then updates the
     * loading message, then buscaLink(3). With no match nothing changes, and an entry with fewer
     * than three fields throws ArrayIndexOutOfBoundsException.
     */
    private void cambiarOpcion(Canal_Modelo elegido){
        for(int j=0;j<linksCanales.size();j++){
            String campos[]= linksCanales.get(j).split("\u00bf");

            System.out.println("el primero tiene la id: "+campos[2]+"y mi id es: "+elegido.getId());
            if(campos[2].equals(elegido.getId())){
                TvPlayerEvento.setI(j);
                TvPlayerEvento.cambiarMensajeCarga();
                TvPlayerEvento.buscaLink(j);
                break;
            }

        }

    }



    @Override
    public int getItemCount() {
        return canales.size();
    }

    /**
     * Replaces the list with a copy of the given one and redraws every row.
     */
    public void setFilter(List<Canal_Modelo> CanalModelo) {
        canales = new ArrayList<>();
        canales.addAll(CanalModelo);
        notifyDataSetChanged();
    }

    public void mostrarIntertitialAd() {
        // Each call initializes the ads SDK again and builds a new ad and listener.
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");

        AdRequest ad = new AdRequest.Builder()
                .build();

        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);

        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));

        interstitial.loadAd(ad);

        // All three outcomes call cambiarOpcion: ad closed, load failed, or loaded but not ready.
        // So the channel changes whether or not an ad is shown. The channel is the one tapped,
        // taken now, before rows bound later overwrite aux.
        final Canal_Modelo elegido = aux;
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                cambiarOpcion(elegido);
            }

            @Override
            public void onAdLoaded() {
                if (anuncio.isLoaded()) {
                    anuncio.show();
                } else {
                    cambiarOpcion(elegido);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                cambiarOpcion(elegido);
            }
        });
    }
}
