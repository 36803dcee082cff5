/*
 * Shows series cover images in a RecyclerView list and, on a tap, shows an interstitial ad and
 * then opens SerieDetalleActivity for that series. Binding loads each cover through Glide from a
 * fixed base address plus the item's image name. The click handler fills the shared field i with
 * the series' id, name, synopsis and full cover address, then calls mostrarIntertitialAd. The ad
 * listener starts i when the ad closes, fails to load or is not ready. setFilter swaps the backing
 * list for a filtered copy.
 */
package com.app.appslab.LotsTV.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.appslab.LotsTV.PeliculaModelo;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.SerieDetalleActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterSerie extends RecyclerView.Adapter<RecyclerViewAdapterSerie.ViewHolder>{
    private Context mContext;
    /**
     * Series items reuse PeliculaModelo; the list is read by position and replaced by a copy in
     * setFilter.
     */
    public List<PeliculaModelo> peliculas;
    /**
     * Last cover URL built by cargarImagenWebService, overwritten on each bind.
     */
    String imgUrl;
    /**
     * Intent for the next detail screen; each tap writes it, and the ad callbacks read it later.
     */
    Intent i;
    InterstitialAd interstitial;

    public RecyclerViewAdapterSerie(Context mContext, List<PeliculaModelo> pel) {

        this.peliculas = pel;
        this.mContext = mContext;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerViewAdapterSerie.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewAdapterSerie.ViewHolder holder, final int position) {

        cargarImagenWebService(peliculas.get(position).getImg(), holder);
        holder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The item is looked up when tapped, using the position captured at bind
                        // time.
                        final PeliculaModelo pos=peliculas.get(position);
                        try {

                            i = new Intent(mContext, SerieDetalleActivity.class);
                            i.putExtra("id", pos.getId());
                            i.putExtra("nombre", pos.getNombre());
                            i.putExtra("sinopsis", pos.getSinopsis());
                            // The detail screen gets the full cover address, not just the image
                            // name used in the list.
                            i.putExtra("img", "http://api.media-host.example/covers/"+pos.getImg());



                            mostrarIntertitialAd();
                        } catch (Exception e) {
                            // If building the Intent or starting the ad throws, the same Intent is
                            // rebuilt and the ad flow runs again. An exception in this block is
                            // not caught.
                            e.printStackTrace();
                            System.out.println("Excepcion");

                            i = new Intent(mContext, SerieDetalleActivity.class);
                            i.putExtra("id", pos.getId());
                            i.putExtra("nombre", pos.getNombre());
                            i.putExtra("sinopsis", pos.getSinopsis());
                            i.putExtra("img", "http://api.media-host.example/covers/"+pos.getImg());



                            mostrarIntertitialAd();
                        }


                    }
                }
        );
    }

    private void cargarImagenWebService(String url, ViewHolder holder) {
        // The image name is appended to the base as is, with no separator or encoding.
        imgUrl = "http://api.media-host.example/covers/"+url;

        Glide.with(mContext)
                .load(imgUrl)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img_canal);
    }

    @Override
    public int getItemCount() {
        return peliculas.size();
    }

    /**
     * Copying into a new ArrayList keeps later edits to the passed list out of the adapter until
     * setFilter runs again. notifyDataSetChanged then rebinds all visible rows.
     */
    public void setFilter(List<PeliculaModelo> list){
        peliculas=new ArrayList<>();
        peliculas.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Same holder shape as RecyclerViewAdapterPelicula, over the shared item_ps layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_canal;
        CardView cardView;


        public ViewHolder(View itemView) {
            super(itemView);
            img_canal=itemView.findViewById(R.id.img_ps);
            cardView = itemView.findViewById(R.id.card_ps);

        }
    }

    /**
     * Each call builds and loads a new interstitial. The listener starts i after the ad closes, or
     * at once if the ad fails to load or is loaded but not ready.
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
                if (anuncio.isLoaded()) {
                    anuncio.show();
                }else {
                    mContext.startActivity(i);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed ad still opens the detail screen, just without the ad.
                mContext.startActivity(i);
            }
        });
    }

}
