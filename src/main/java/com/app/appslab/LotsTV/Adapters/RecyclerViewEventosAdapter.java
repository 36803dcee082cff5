/*
 * Shows a list of sports events as cards and starts playback for events that are live.
 * onBindViewHolder fills each card's texts, then cargarImagenWebService loads both team images
 * with Glide and marks live events. Tapping a live card fetches that channel's links on a worker
 * thread. llenarLinksCanal then replaces the shared links and canales lists with the parsed
 * result. A runnable on the main thread reads those lists, builds an intent for TvPlayerEvento and
 * hands it to mostrarIntertitialAd, which starts the activity once the ad closes or fails. Tapping
 * an event that is not live only shows a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.Evento;
import com.app.appslab.LotsTV.R;
import com.app.appslab.LotsTV.TvPlayerEvento;
import com.app.appslab.LotsTV.util.AesCipher;
import com.app.appslab.LotsTV.util.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewEventosAdapter extends RecyclerView.Adapter<RecyclerViewEventosAdapter.EventosViewHolder> {
    /**
     * Backing list of events; positions index it directly, and getItemCount returns its size.
     */
    List<Evento> eventos;
    Context mContext;
    private Intent intent;
    /**
     * Each entry has the form "link¿nombre¿idCanal", built by agregarLinkCanal. Every fetch
     * replaces the list with a new one, so it holds only the last tapped event's links.
     */
    private ArrayList<String> links;
    /**
     * One Canal_Modelo for each distinct channel id and name pair in the last fetch.
     */
    private ArrayList<Canal_Modelo> canales;
    /**
     * Holds the event being bound or tapped; it is only read within the same call that set it.
     */
    private Evento aux;
    /**
     * Holds the most recent ad; each call to mostrarIntertitialAd replaces it.
     */
    InterstitialAd interstitial;

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mundial, viewGroup, false);
        return new EventosViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventosViewHolder holder, int position) {
        aux = null;
        // The texts are set before cargarImagenWebService runs, because that method blanks hora
        // for live events. If hora were set afterwards, a live card would still show its time.
        holder.estancia.setText(eventos.get(position).getEstancia());
        holder.hora.setText(eventos.get(position).getHora());
        holder.local.setText(eventos.get(position).getLocal());
        holder.visitante.setText(eventos.get(position).getVisitante());
        holder.fecha.setText(eventos.get(position).getFecha());

        aux = eventos.get(position);
        cargarImagenWebService(eventos.get(position).getImg_local(), eventos.get(position).getImg_visitante(), holder, aux.estaEnJuego());

        // The listener captures this final copy and reads the event from eventos when the card is
        // tapped, not when it is bound.
        final int posicion = position;
        holder.cardEvento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aux = eventos.get(posicion);
                if (aux.estaEnJuego()) {
                    // The links are fetched on a worker thread, so a slow server does not freeze
                    // the screen; the player is opened back on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is a blocking network call, which is why it runs on the worker
                            // thread. It must finish before the post below reads links and
                            // canales.
                            sacarLinksVariosCanales(eventos.get(posicion).getIdCanal());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is empty when the response was null or empty, or
                                    // when it had no records.
                                    if (links.isEmpty()) {
                                        Toast.makeText(mContext, "No se puede establecer conexión con el servidor.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    final Intent i = new Intent(mContext, TvPlayerEvento.class);
                                    i.putExtra("links", links);
                                    i.putExtra("canales", canales);
                                    i.putExtra("ta", "TV_");
                                    i.putExtra("url_ref", eventos.get(posicion).getUrlRef());

                                    // The activity is started only from the ad callbacks, never
                                    // directly from here.
                                    mostrarIntertitialAd(i);
                                }
                            });
                        }
                    }).start();


                } else {
                    Toast.makeText(mContext, "Este evento aún no empieza", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void cargarEnVivo(EventosViewHolder holder) {
        Glide.with(mContext)
                .load(R.drawable.envivo)
                .asGif()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.live);
        holder.hora.setText("");
        holder.reloj.setImageDrawable(null);


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return eventos.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so rebinding on scroll skips the
     * findViewById calls.
     */
    public static class EventosViewHolder extends RecyclerView.ViewHolder {
        CardView cardEvento;
        TextView local;
        TextView visitante;
        TextView hora;
        TextView estancia;
        TextView fecha;
        ImageView imgLocal;
        ImageView reloj;
        ImageView imgVisitante;

        ImageView live;


        EventosViewHolder(View itemView) {

            super(itemView);
            cardEvento = (CardView) itemView.findViewById(R.id.card_evento);
            local = (TextView) itemView.findViewById(R.id.local);
            visitante = (TextView) itemView.findViewById(R.id.visitante);
            hora = (TextView) itemView.findViewById(R.id.hora);
            estancia = (TextView) itemView.findViewById(R.id.estancia);

            fecha = (TextView) itemView.findViewById(R.id.fecha);

            imgLocal = (ImageView) itemView.findViewById(R.id.img_local);
            imgVisitante = (ImageView) itemView.findViewById(R.id.img_visitante);
            live = (ImageView) itemView.findViewById(R.id.live);
            reloj = (ImageView) itemView.findViewById(R.id.icon_reloj);


        }
    }

    /**
     * Both lists start out empty, so they are never null when a tap checks links.isEmpty(). The
     * eventos argument must not be null, because its size is printed here.
     */
    public RecyclerViewEventosAdapter(Context context, List<Evento> eventos) {
        this.eventos = eventos;
        mContext = context;
        canales = new ArrayList<Canal_Modelo>();
        links = new ArrayList<String>();
        System.out.println("LLegaron eventos: " + eventos.size());

    }

    /**
     * Each call creates a new interstitial, loads it and registers the listener. A loaded ad is
     * shown and starts the intent when closed. A failed load starts the intent at once.
     */
    public void mostrarIntertitialAd(final Intent i) {


        // MobileAds is initialised again on every call, just before the ad is requested.
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");

        final AdRequest adRequest = new AdRequest.Builder().build();

        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        // The listener is set after loadAd is called; loading is asynchronous, so the callbacks
        // still arrive later.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mContext.startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                // Checks this call's own ad. If it is somehow not loaded, the player opens without
                // showing an ad.
                if (anuncio.isLoaded()) {
                    anuncio.show();
                } else {
                    mContext.startActivity(i);
                }
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                mContext.startActivity(i);
            }
        });
    }


    /**
     * Builds each image URL by appending the relative path to urlServer, for example urlServer +
     * "logos/a.png". Both branches set the live image, because recycled holders could otherwise
     * keep a previous row's GIF.
     */
    private void cargarImagenWebService(String rutaImagen1, String rutaImagen2, EventosViewHolder evento_holder, boolean activo) {

        String urlServer = mContext.getString(R.string.urlServer);

        String ruta = urlServer + rutaImagen1;
        System.out.println("Ruta imagen local: " + ruta);

        Glide.with(mContext)
                .load(ruta)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(evento_holder.imgLocal);
        System.out.println("Ruta imagen visitante" + ruta);
        ruta = urlServer + rutaImagen2;
        Glide.with(mContext)
                .load(ruta)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(evento_holder.imgVisitante);

        if (activo) {
            Glide.with(mContext)
                    .load(R.drawable.envivo)
                    .asGif()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(evento_holder.live);
            evento_holder.hora.setText("");
            evento_holder.reloj.setImageDrawable(null);

        } else {
            evento_holder.live.setImageDrawable(null);
        }
    }

    /**
     * Parses the server response. Records are separated by "!", and fields by "-" in this order:
     * encrypted link, name, channel id, channel name. For example, "X-HD-5-Uno!Y-SD-5-Uno" yields
     * two links and one channel. Each record needs at least four fields, or the indexing below
     * throws.
     */
    private void llenarLinksCanal(String consulta) {
        System.out.println("llego: " + consulta);
        String canalesAgregados = "";
        // New lists are created here, so an earlier fetch's entries never leak into this one, and
        // an intent built earlier keeps its own lists.
        canales = new ArrayList<Canal_Modelo>();
        links = new ArrayList<String>();
        ArrayList<String> nombresCanales = new ArrayList<String>();

        // null (offline or a failed request) or "" (a status other than 200) leaves both empty.
        if (consulta == null || consulta.isEmpty()) return;

        String[] registros = consulta.split("!");


        for (int i = 0; i < registros.length; i++) {

            String[] linea = registros[i].split("-");// link cifrado-nombre-'id canal'-'nombre canal'

            // The first field is decrypted with the key from resources; getData() returns the
            // plain link.
            String link = AesCipher.decrypt(mContext.getString(R.string.secretK), linea[0]).getData();
            String nombre = linea[1];

            agregarLinkCanal(link, nombre, linea[2]);
            // Adds a channel only when its "id,name" pair is not yet in canalesAgregados. Every
            // record still adds a link, so several links can share one channel.
            if (!("," + canalesAgregados).contains("," + linea[2] + "," + linea[3] + ",")) {

                canalesAgregados += linea[2] + "," + linea[3] + ",";
                System.out.println("el valor de canalesAgregados es: " + canalesAgregados);
                Canal_Modelo canal = new Canal_Modelo();
                canal.setId(linea[2]);
                canal.setNombre(linea[3]);
                canales.add(canal);
            }
        }


    }

    /**
     * Asks the server for every link of one channel through the idch parameter, for example
     * "...Multiple.php?idch=7". The raw result (null, "" or the records) goes straight to
     * llenarLinksCanal.
     */
    private void sacarLinksVariosCanales(String idCanal) {

        String urlConsultaLinks = mContext.getString(R.string.urlServer) + "wsJSONConsultarTvCanalesUrlMultiple.php?idch=" + idCanal;

        String resultado = Utility.obtenerLinksCanal(mContext, urlConsultaLinks);
        llenarLinksCanal(resultado);


    }


    /**
     * Appends to whichever links list is current, joining the fields with "¿"; for example ("u",
     * "HD", "5") becomes "u¿HD¿5".
     */
    public void agregarLinkCanal(String link, String nombre, String idCanal) {
        links.add(link + "¿" + nombre + "¿" + idCanal);

    }


}
