/*
 * Shows the user's favourite channels as cards and handles two taps on each card. A card tap
 * fetches the channel's link list from the server on a worker thread. Back on the main thread it
 * decodes the list into the shared aux model, then either asks for the parental PIN (genre id "7")
 * or goes straight to an interstitial ad that starts the player. A heart tap deletes the channel
 * from the local database and from the list, offers a Snackbar undo, and asks the second page's
 * fragment to reload. The fields aux and i carry the chosen channel and the pending Intent between
 * these steps, so the latest tap replaces them.
 */
package com.app.appslab.LotsTV.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.appslab.LotsTV.BD.CanalDB;
import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.ControlParentalActivity;
import com.app.appslab.LotsTV.Fragments.CategoryFragment2;
import com.app.appslab.LotsTV.NavigationDrawerActivity;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.TvPlayer;
import com.app.appslab.LotsTV.util.AesCipher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

public class RecyclerViewAdapterCanalFavorito extends RecyclerView.Adapter<RecyclerViewAdapterCanalFavorito.ViewHolder> {
    private List<Canal_Modelo> canales;
    private Context mContext;
    /**
     * Channel of the most recent tap. It is set on the main thread, and cargarCanal, dialogo,
     * llenarLinksCanal and the undo action read it later, so a newer tap replaces it.
     */
    private Canal_Modelo aux;
    private SharedPreferences myPreferences;
    private RequestQueue request;
    private JsonObjectRequest jsonObjectRequest;
    private List<String> linksCanal;
    private CanalDB db;
    EditText et1;
    /**
     * Favourite ids are loaded once in the constructor. Only esFavorito reads this list, and it
     * removes each id it matches.
     */
    ArrayList<String> favoritos;

    /**
     * Intent that the ad listener starts. cargarCanal or lanzarSinPIN sets it just before
     * mostrarIntertitialAd runs, so whichever set it last decides where the ad leads.
     */
    Intent i;
    InterstitialAd interstitial;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nombre_canal;
        ImageView img_canal;
        CardView cardView;
        ImageView img_fav;

        public ViewHolder(View itemView) {
            super(itemView);
            nombre_canal = (TextView) itemView.findViewById(R.id.nombre_canal);
            img_canal = (ImageView) itemView.findViewById(R.id.img_canal);

            cardView = (CardView) itemView.findViewById(R.id.card_canal);

            img_fav = (ImageView) itemView.findViewById(R.id.fav);


        }
    }

    public RecyclerViewAdapterCanalFavorito(Context ctx, List<Canal_Modelo> canal) {
        canales = canal;
        mContext = ctx;
        db = new CanalDB(ctx);

        favoritos = db.loadIDFavoritos();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canal, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nombre_canal.setText(canales.get(position).getNombre());

        cargarImagenWebService(canales.get(position).getImg(), holder);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel is read when the card is tapped, using the position captured when
                // the row was bound.
                final Canal_Modelo canal = canales.get(position);

                // The request runs on a worker thread, which waits for it (up to two 15-second
                // timeouts); the rest of the tap runs back on the main thread, so the screen does
                // not freeze. It gets null when there is no network or the request throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String cadenaLinks = obtenerLinksCanal(mContext, canal.getId());

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // aux is set here, on the main thread, so the later steps of this
                                // tap read the tapped channel.
                                aux = canal;

                                // null, or "" for a status other than 200, holds no links.
                                if (cadenaLinks == null || cadenaLinks.isEmpty()) {
                                    Toast.makeText(mContext, "No se puede establecer conexi\u00f3n con el servidor.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                llenarLinksCanal(cadenaLinks);

                                System.out.println("Los enlaces son: " + aux.getLinksCanal().size());

                                // A channel with genre id "7" first goes through the PIN dialog.
                                // Any other channel loads right away.
                                if (aux.getIdGenero().equals("7")) dialogo(aux);
                                else {
                                    cargarCanal();
                                }
                            }
                        });
                    }
                }).start();

            }
        });

        // Every row in this list is a favourite, so each bound row shows the marked icon.
        marcar(holder);

        holder.img_fav.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                //estoy accediendo al FAGMENT 2 y a su adapter para actualizar sus datos, estoy ejecutando su metodo
                // llenarFragment()
                NavigationDrawerActivity.getAdaparterPage().setTitleItem(1, "cambiado");

                aux = canales.get(position);

                // The row is deleted from the database before it leaves the list, so the undo has
                // to restore both.
                db.deleteCanal(aux.getId());


                canales.remove(position);


                notifyItemRemoved(position);
                // This rebinds the rows after the removed one, so their click listeners capture
                // their new positions. Without it, the next row down would still hold its old
                // index.
                notifyItemRangeChanged(position, canales.size());


                Snackbar.make(v, "Eliminado de favoritos", Snackbar.LENGTH_LONG)
                        .setAction("Deshacer", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The undo puts aux back into the database and at its old index.
                                // Then it redraws the marked icon on the holder.
                                db.insertCanal(aux);
                                canales.add(position, aux);
                                notifyItemInserted(position);
                                notifyItemRangeChanged(position, canales.size());


                                marcar(holder);
                            }
                        }).show();


                // Reloads the fragment at page index 1 so it reflects the deletion.
                actualizarDatos(1);


            }

            // The page at pos must be a CategoryFragment2, or the cast throws ClassCastException.
            public void actualizarDatos(int pos) {
                ((CategoryFragment2) NavigationDrawerActivity.getAdaparterPage().getItem(pos)).llenarFragment();
            }

        });


    }

    private void marcar(ViewHolder holder) {
        Glide.with(mContext).load(R.drawable.f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_fav);
    }

    private void desmarcar(ViewHolder holder) {
        Glide.with(mContext).load(R.drawable.nof).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_fav);
    }


    /**
     * Returns true on the first id that matches, and removes that id from favoritos. A second call
     * with the same id then returns false unless the id appeared twice. An empty list returns
     * false at once.
     */
    private boolean esFavorito(String id) {
        if (favoritos.size() < 1) return false;
        else {
            for (int i = 0; i < favoritos.size(); i++) {
                if (id.equals(favoritos.get(i))) {
                    favoritos.remove(i);
                    //Borramos el canal
                    return true;
                }

            }


            return false;
        }
    }

    private void cargarCanal() {

        i = new Intent(mContext, TvPlayer.class);


        i.putStringArrayListExtra("links", aux.getLinksCanal());

        // Spaces become %20, so a name "Canal Uno" gives an id extra of
        // "TV_<id>_<b>Canal%20Uno</b>_Caido%20" followed by the escaped character.
        String nombre = aux.getNombre().replace(" ", "%20");
        i.putExtra("id", "TV_" + aux.getId() + "_<b>" + nombre + "</b>_Caido%20\ud83d\ude31");
        // Nothing starts the Intent here. The ad listener starts it after the ad closes or fails
        // to load.
        mostrarIntertitialAd();
    }

    /**
     * The server string holds entries separated by "!", and each entry is split on "-". Part 0 is
     * decrypted with the secretK resource, and part 1 is passed along with the result as it is.
     * For example, "A-x!B-y" adds two links: decrypt(A) with "x" and decrypt(B) with "y". An entry
     * with no "-" throws ArrayIndexOutOfBoundsException.
     */
    private void llenarLinksCanal(String cadenaLinks) {
        // A fresh list each time keeps links from an earlier tap of the same channel from piling
        // up.
        aux.setLinksCanal(new ArrayList<String>());

        String[] linksCanal = cadenaLinks.split("!");

        for (int i = 0; i < linksCanal.length; i++) {
            String links[] = linksCanal[i].split("-");
            AesCipher aes = AesCipher.decrypt(mContext.getString(R.string.secretK), links[0]);

            aux.agregarLinkCanal(aes.getData(), links[1]);
        }
    }

    private void cargarImagenWebService(String ID, ViewHolder holder) {

        String url = "http://api.media-host.example/img/" + ID;
        // The image URL is the fixed base with the id appended. Glide caches it on disk, so
        // rebinding the row doesn't fetch it again.
        Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_canal);

    }

    @Override
    public int getItemCount() {
        return canales.size();
    }

    /**
     * Copies the given list, so the adapter no longer shares the list from the constructor.
     */
    public void setFilter(List<Canal_Modelo> CanalModelo) {
        canales = new ArrayList<>();
        canales.addAll(CanalModelo);
        notifyDataSetChanged();
    }


    /*ANUNCIOS INTERSTITIAL*/
    public void mostrarIntertitialAd() {
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");

        AdRequest a = new AdRequest.Builder()
                .build();

        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));
        interstitial.loadAd(a);

        // Each call builds a new ad and a new listener. All three outcomes end by starting i, the
        // field, as it stands when the callback runs.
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
                mContext.startActivity(RecyclerViewAdapterCanalFavorito.this.i);
            }
        });
    }

    /**
     * The PIN is stored under "PIN". The default "no" means no PIN has been set, which routes to
     * lanzarSinPIN instead of the entry dialog.
     */
    public void dialogo(Canal_Modelo c) {
        //COMIENZA EL PIN.. ***************************************
        myPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String pin = myPreferences.getString("PIN", "no");
        View mView = LayoutInflater.from(mContext).inflate(R.layout.alert_pin, null);
        et1 = (EditText) mView.findViewById(R.id.editPin);

        AlertDialog.Builder alertPin = new AlertDialog.Builder(mContext);
        alertPin.setTitle(R.string.controlParental);
        alertPin.setMessage("Configuralo en la opci\u00f3n Control Parental del men\u00fa");
        alertPin.setView(mView);
        alertPin.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Only an exact text match loads the channel. Anything else, including an empty
                // entry, shows the toast.
                if (et1.getText().toString().equals(pin))
                    cargarCanal();
                else
                    Toast.makeText(mContext, "PIN incorrecto", Toast.LENGTH_LONG).show();
            }
        });


        if (pin.equals("no")) {
            lanzarSinPIN();
        } else {
            AlertDialog alertPIN = alertPin.create();
            alertPIN.show();
        }

        //TERMINA EL PIN! *****************************************
    }

    void lanzarSinPIN() {

        //LANZAMOS EL CUADRO DE DIALOGO

        android.support.v7.app.AlertDialog.Builder alertSinPin = new android.support.v7.app.AlertDialog.Builder(mContext);
        alertSinPin.setTitle(R.string.controlParental);
        alertSinPin.setMessage("Debes crear un PIN para acceder al contenido para adultos.");
        alertSinPin.setPositiveButton("CREAR PIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Points the pending Intent at the parental-control screen, so the ad that follows
                // opens it instead of the player.
                i = new Intent(mContext, ControlParentalActivity.class);

                mostrarIntertitialAd();//MOSTRAMOS AD Y VAMOS AL CONTROL PARENTAL


            }
        });

        android.support.v7.app.AlertDialog alertSinPIN = alertSinPin.create();
        alertSinPIN.show();

    }

    /**
     * Blocks the calling thread until the request finishes. It returns the response body on HTTP
     * 200, "" for any other status, and null when there is no connected network or when the
     * request or the wait throws.
     */
    public String obtenerLinksCanal(Context ctx, final String id) {
        // The network state is read once, before the task starts, and the task uses that snapshot.
        final NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();


        Callable<String> loadTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    try {
                        String endpoint = mContext.getString(R.string.urlServer) + "wsJSONConsultarTvCanalesUrl.php?idch=" + id;
                        URL url = new URL(endpoint);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Dalvik", "Android-device");
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-type", "application/json");

                        connection.connect();
                        StringBuilder sb = new StringBuilder();


                        // Any other status leaves sb empty, so the method returns "".
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                            BufferedReader bReader = new BufferedReader(new InputStreamReader(bis));
                            String line;


                            // readLine strips line breaks, so the lines of a multi-line body are
                            // joined with no separator.
                            while ((line = bReader.readLine()) != null) {
                                sb.append(line);
                            }
                        }
                        connection.disconnect();

                        return sb.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return null;
            }
        };


        // The request runs on its own thread, but future.get() waits for it, so the caller (the
        // tap's worker thread) stays blocked until it returns.
        RunnableFuture<String> future = new FutureTask<>(loadTask);
        new Thread(future).start();
        try {
            return future.get();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
