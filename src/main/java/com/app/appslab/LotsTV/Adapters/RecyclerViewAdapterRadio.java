/*
 * Lists radio stations by name and, on a tap, shows an interstitial ad and then opens the
 * AudioPlayer screen for the station's link. The click handler builds the Intent in the shared
 * field i before calling mostrarIntertitialAd. The ad listener starts that Intent when the ad
 * closes, fails to load or is not ready. setFilter swaps the backing list for a filtered copy.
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

import com.app.appslab.LotsTV.AudioPlayer;
import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterRadio extends RecyclerView.Adapter<RecyclerViewAdapterRadio.ViewHolder>{
    private Context mContext;
    /**
     * Backing list read by position; the constructor keeps the caller's list, and setFilter
     * replaces it with a copy.
     */
    public List<Canal_Modelo> canales;
    InterstitialAd interstitial;
    /**
     * Intent for the next AudioPlayer launch; each tap overwrites it, and the ad callbacks read it
     * when they fire.
     */
    Intent i;

    public RecyclerViewAdapterRadio(Context mContext, List<Canal_Modelo> canales) {

        this.canales = canales;
        this.mContext = mContext;

    }

    @Override
    public RecyclerViewAdapterRadio.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewAdapterRadio.ViewHolder holder, final int position) {
        String nombre=canales.get(position).getNombre();
        holder.nombre_canal.setText(nombre);

        holder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Unlike RecyclerViewAdapterPelicula, the link goes into the Intent as is,
                        // with no lookup, so everything here runs on the main thread.
                        final Canal_Modelo pos=canales.get(position);

                        i = new Intent(mContext, AudioPlayer.class);

                        i.putExtra("url", pos.getLink());

                        // i must be complete before the ad flow starts, because the callbacks
                        // launch it without changing it.
                        i.putExtra("ta", "RD_");
                        i.putExtra("id", pos.getId());

                        mostrarIntertitialAd();


                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return canales.size();
    }

    public void setFilter(List<Canal_Modelo> list){
        // Copying into a new ArrayList means later edits to the passed list are not shown until
        // the next setFilter call.
        canales=new ArrayList<>();
        canales.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Holds the station name view and the clickable card, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nombre_canal;
        private CardView cardView;


        public ViewHolder(View itemView) {
            super(itemView);
            nombre_canal=itemView.findViewById(R.id.nombre_canal);
            cardView = itemView.findViewById(R.id.card_radio);

        }
    }

    /**
     * Creates a new interstitial on every tap. It starts i after the ad is closed, or right away
     * if the ad fails to load or is not ready.
     */
    public void mostrarIntertitialAd(){
        MobileAds.initialize(mContext, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);

        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mContext.startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad that cannot be shown falls through to starting the activity
                // directly.
                if (anuncio.isLoaded()) {
                    anuncio.show();
                }else {
                    mContext.startActivity(i);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mContext.startActivity(i);
            }
        });
    }

}
