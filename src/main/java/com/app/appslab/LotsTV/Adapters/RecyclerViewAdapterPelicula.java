/*
 * Shows movie cover images in a RecyclerView list. On a tap it resolves the item's stream link,
 * shows an interstitial ad and then opens the Player screen. Binding loads each cover through
 * Glide from a fixed base address plus the item's image name. A tap starts a worker thread that
 * turns the link into a playable URL with GetContents or GetContents2 and builds the Intent in the
 * shared field i. It then posts mostrarIntertitialAd to the main thread, and the ad listener
 * starts whatever Intent i holds when the ad closes, fails to load or is not ready.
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
import android.widget.ImageView;

import com.app.appslab.LotsTV.PeliculaModelo;
import com.app.appslab.LotsTV.Player;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.util.GetContents;
import com.app.appslab.LotsTV.util.GetContents2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecyclerViewAdapterPelicula extends RecyclerView.Adapter<RecyclerViewAdapterPelicula.ViewHolder>{
    /**
     * Used for Glide, for building Intents and for starting the Player activity from the ad
     * callbacks.
     */
    private Context mContext;
    /**
     * Backing list read by position; the constructor keeps the caller's list itself, while
     * setFilter replaces it with a fresh copy.
     */
    public List<PeliculaModelo> peliculas;
    /**
     * Last cover URL built by cargarImagenWebService, overwritten on every bind.
     */
    String imgUrl;
    /**
     * Most recent interstitial made by mostrarIntertitialAd; each tap replaces it with a new one.
     */
    InterstitialAd interstitial;
    /**
     * Intent for the next Player launch. The click handler's worker thread writes it and the ad
     * callbacks read it on the main thread, so a later tap replaces the target of an earlier one.
     */
    Intent i;

    public RecyclerViewAdapterPelicula(Context mContext, List<PeliculaModelo> pel) {

        this.peliculas = pel;
        this.mContext = mContext;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerViewAdapterPelicula.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView itself adds the row to its parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewAdapterPelicula.ViewHolder holder, final int position) {

        // Glide cancels any earlier load into the same ImageView, so a recycled holder does not
        // keep loading the previous row's cover.
        cargarImagenWebService(peliculas.get(position).getImg(), holder);
        holder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // The item is looked up at tap time, using the position captured when the
                        // row was bound.
                        final PeliculaModelo pos=peliculas.get(position);
                        // The link is resolved on a worker thread, so a slow host does not freeze the
                        // screen; the ad, and then the player, start back on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url;
                                    // For "rapidvideo" links the fetched text is scanned and the last URL
                                    // in it is kept. Other links use the fetched result as the URL itself.
                                    // get() waits on the worker thread, not on the main one.
                                    if (pos.getLink().contains("rapidvideo")){
                                        url=new GetContents().execute(pos.getLink(),"").get();
                                        // Keeps only the last URL in the fetched text. A null
                                        // result makes the matcher throw, and the catch below
                                        // turns that into the fallback Intent.
                                        url=extractUrls(url);
                                        // A page with no URL in it falls back to the original link.
                                        if (url.isEmpty()) url=pos.getLink();
                                    }
                                    else{
                                        // Here the fetched result is used directly, with no empty
                                        // check, so whatever GetContents2 returns becomes the url
                                        // extra.
                                        url=new GetContents2().execute(pos.getLink(),"").get();
                                    }

                                    i = new Intent(mContext, Player.class);
                                    i.putExtra("url", url);
                                    i.putExtra("nombre", pos.getNombre());
                                    i.putExtra("sinopsis", pos.getSinopsis());
                                    // The cover extra is the full address, built the same way as
                                    // in cargarImagenWebService.
                                    i.putExtra("img", "http://api.media-host.example/covers/"+pos.getImg());
                                    i.putExtra("ta", "PE_");
                                    i.putExtra("da", "1");

                                    i.putExtra("id", pos.getId());
                                } catch (Exception e) {
                                    // Any failure, including an interrupted or failed get(), lands
                                    // here. The Intent is rebuilt with the raw link as the url and
                                    // has no img extra.
                                    e.printStackTrace();
                                    System.out.println("Excepcion");

                                    i = new Intent(mContext, Player.class);
                                    i.putExtra("url", pos.getLink());
                                    i.putExtra("nombre", pos.getNombre());
                                    i.putExtra("sinopsis", pos.getSinopsis());

                                    i.putExtra("da", "1");
                                    i.putExtra("ta", "PE_");
                                    i.putExtra("id", pos.getId());
                                }

                                // The post happens only after i is fully set, so the ad flow
                                // starts once the Intent for this tap is ready.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mostrarIntertitialAd();
                                    }
                                });
                            }
                        }).start();
                    }
                }
        );
    }

    private void cargarImagenWebService(String url, ViewHolder holder) {
        // The image name is appended to the base as is, with no separator or encoding added.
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
     * Copies the given elements into a new ArrayList, so later changes to the passed list do not
     * show until setFilter is called again. notifyDataSetChanged then rebinds every visible row.
     */
    public void setFilter(List<PeliculaModelo> list){
        peliculas=new ArrayList<>();
        peliculas.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Holds the cover image and the clickable card of one row, looked up once per inflated view.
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
     * Each call initializes Mobile Ads, then creates and loads a fresh interstitial. Its listener
     * starts i after the ad is closed, or right away if the ad fails to load or is not ready.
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
                // If the ad reports loaded but cannot be shown, the Player opens at once instead
                // of waiting for onAdClosed.
                if (anuncio.isLoaded()) {
                    anuncio.show();
                }else {
                    mContext.startActivity(i);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed ad does not hold up playback; the Player opens with no ad shown.
                mContext.startActivity(i);
            }
        });
    }

    // Returns the last URL found in the text, or an empty string
    public static String extractUrls(String input) {
        System.out.println("el texto que llega es: "+input);
        String url = "";
        // Matches a listed scheme, a colon, one or more // or \\ separators, then a run of URL
        // characters. A space or quote ends the match, and CASE_INSENSITIVE lets an upper-case
        // scheme match too.
        Pattern patt = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = patt.matcher(input);
        // Each find() overwrites url, so for text holding two URLs separated by a space only the
        // second is returned. Text with no match, including the empty string, gives an empty
        // string.
        while (matcher.find()) {
            int matchStart = matcher.start(0);
            int matchEnd = matcher.end(0);
            // now you have the offsets of a URL match
            url = input.substring(matchStart, matchEnd);

        }
        return url;
    }

}
