/*
 * Shows TV channels as cards, each with a name, a remote image and a favourite star, and starts
 * playback when a card is tapped. A card tap fetches the channel's links over HTTP on a worker
 * thread, then on the main thread decrypts them into the model held in aux. It then either asks
 * for a parental PIN (genre id "7") or goes straight to an interstitial ad, whose listener starts
 * the Intent held in i. The star toggles the channel in CanalDB and in the favoritos list, offers
 * undo through a Snackbar and refreshes two pages of the drawer activity. aux and i are shared by
 * all taps, so each callback reads whatever the latest tap stored there.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.appslab.LotsTV.BD.CanalDB;
import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.ControlParentalActivity;
import com.app.appslab.LotsTV.Fragments.CategoryFragment2;
import com.app.appslab.LotsTV.Fragments.FavoritosFragment;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as its own Volley listener for the request built in cargarWebServiceLinks, though card
 * taps fetch links through obtenerLinksCanal instead.
 */
public class RecyclerViewAdapterCanal extends RecyclerView.Adapter<RecyclerViewAdapterCanal.ViewHolder> implements Response.Listener<JSONObject>,Response.ErrorListener{

    /**
     * Rows on screen; setFilter swaps this reference for a new copied list, so later filtering
     * never changes the list passed to the constructor.
     */
    private List<Canal_Modelo> canales;
    private Context mContext;
    private JsonObjectRequest jsonObjectRequest;
    private RequestQueue request;
    private List<String> linksCanal;
    /**
     * Channel of the latest card or star tap; link parsing, the PIN dialog, intent building and
     * both undo actions all read it, and each new tap overwrites it.
     */
    private Canal_Modelo aux;
    private CanalDB db;
    /**
     * Favourite channel ids, compared against getId() as strings. Loaded once, then kept in step
     * with the star taps.
     */
    ArrayList<String> favoritos;
    /**
     * Intent that the ad listener starts; cargarCanal and lanzarSinPIN set it just before calling
     * mostrarIntertitialAd.
     */
    Intent i;
    InterstitialAd interstitial;
    EditText et1;
    private SharedPreferences myPreferences;
    public RecyclerViewAdapterCanal(Context mContext,List<Canal_Modelo> canales)
    {
        this.canales=canales;
        this.mContext=mContext;
        db=new CanalDB(mContext);
        favoritos=db.loadIDFavoritos();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_canal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nombre_canal.setText(canales.get(position).getNombre());
        cargarImagenWebService(canales.get(position).getImg(),holder);
        holder.cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // position is the one captured when this row was bound; rebinding the holder
                // replaces the listener with one for the new position.
                final Canal_Modelo canal=canales.get(position);
                // The links are fetched on a worker thread; the rest of the tap runs back on the
                // main thread once they arrive, so a slow server does not freeze the screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Obtenemos los links del canal desde el servidor web
                        final String s=obtenerLinksCanal(mContext,canal.getId());
                        // Toasts, dialogs and starting activities must happen on the main looper,
                        // so the result is handed back there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                aux=canal;
                                // null (offline or a failed request) or "" (a status other than 200)
                                // holds no links.
                                if(s==null || s.isEmpty()) {
                                    Toast.makeText(mContext,"No se puede establecer conexión con el servidor.",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                llenarLinksCanal(s);

                                System.out.println("Los enlaces son: "+aux.getLinksCanal().size());
                                // Channels whose genre id is "7" go through the PIN dialog; every
                                // other genre loads directly.
                                if(aux.getIdGenero().equals("7")) {
                                    dialogo(aux);
                                }
                                else
                                cargarCanal();
                            }
                        });
                    }
                }).start();
            }
        });
        //Verificamos si esta en la bd de favoritos
        if(esFavorito(canales.get(position).getId()))
        {
            System.out.println("se marco: "+canales.get(position).getNombre());
            // Both branches set the icon because a recycled holder still shows the star of the row
            // it displayed before.
            marcar(holder);
        }
        else
            desmarcar(holder);


        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                aux=canales.get(position);
                // A result of -1 is taken to mean the channel is already stored, so the tap
                // removes it; any other row id means it was just added.
                long id = db.insertCanal(aux);
                System.out.println("se inserto el canal: "+aux.getId()+id);
                if(id==-1)
                {
                    db.deleteCanal(aux.getId());
                    // remove(Object) drops the first entry equal to this id string, keeping the
                    // list in step with the deleted row.
                    favoritos.remove(aux.getId());
                    desmarcar(holder);
                    Snackbar.make(v, "Eliminado de favoritos", Snackbar.LENGTH_LONG).setAction("Deshacer", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This undo re-adds the channel and fills the star again; unlike the
                            // other undo it does not refresh the drawer pages.
                            db.insertCanal(aux);
                            favoritos.add(aux.getId());
                            marcar(holder);
                        }
                    }).show();
                }
                else
                {
                    Snackbar.make(v, "Agregado a favoritos", Snackbar.LENGTH_LONG).setAction("Deshacer", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            db.deleteCanal(aux.getId());
                            favoritos.remove(aux.getId());
                            desmarcar(holder);
                            actualizarFragmentFavoritos();
                        }
                    }).show();
                    // The list and icon are updated after the Snackbar is shown; its undo action
                    // reverses exactly these steps plus the page refresh.
                    favoritos.add(aux.getId());
                    marcar(holder);
                    actualizarFragmentFavoritos();
                }
            }

            private void actualizarFragmentFavoritos() {
                // Page 0 is cast to FavoritosFragment and page 1 to CategoryFragment2; a different
                // page order would throw ClassCastException here.
                FavoritosFragment fragmentFavoritos = (FavoritosFragment) NavigationDrawerActivity.getAdaparterPage().getItem(0);
                fragmentFavoritos.actualizar();
                CategoryFragment2 fragmentTodos = (CategoryFragment2) NavigationDrawerActivity.getAdaparterPage().getItem(1);
                // The all-channels page is refilled only when isEsTodos() reports false.
                if(!CategoryFragment2.isEsTodos())
                fragmentTodos.llenarFragment();
            }
        });
    }

    private void marcar(ViewHolder holder) {
        Glide.with(mContext).load(R.drawable.f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img_fav);
    }

    private void desmarcar(ViewHolder holder) {
        Glide.with(mContext).load(R.drawable.nof)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img_fav);
    }

    /**
     * Checks against the id list loaded in the constructor, which the star taps keep in step with
     * db.
     */
    private boolean esFavorito(String id)
    {
        System.out.println("los favoritos son: "+favoritos.size());
        if(favoritos.size()< 1)
            return false;
        else
        {
            for(int i=0;i<favoritos.size();i++)
            {
                System.out.println("condicion: "+id+" = "+favoritos.get(i));
                // Matching is exact string equality, so "12" and "012" are different ids; id must
                // be non-null because equals is called on it.
                if(id.equals(favoritos.get(i)))
                    return true;
            }
        }
        return false;
    }

    private boolean esFavorito2(String id)
    {
        if(favoritos.size()< 1)
            return false;
        else
        {
            for(int i=0;i<favoritos.size();i++)
            {
                if(id.equals(favoritos.get(i)))
                    return true;
            }
        }
        return false;
    }
    private void cargarCanal()
    {
        // The player receives the decrypted link list, a "ta" extra of "TV_" and the channel id;
        // the activity is started only from the ad listener.
        i = new Intent(mContext,TvPlayer.class);
        i.putStringArrayListExtra("links",aux.getLinksCanal());
        i.putExtra("ta","TV_");
        i.putExtra("id",aux.getId());
        mostrarIntertitialAd();
    }
    // Cada enlace llega como "<enlace cifrado>-<dato>" separado por '!'
    private void llenarLinksCanal(String s)
    {
        // A fresh list is set first so tapping the same channel again does not append its links
        // twice.
        aux.setLinksCanal(new ArrayList<String>());
        // For example "c1-a!c2-b" splits into "c1-a" and "c2-b", and each of those into a cipher
        // text and a second field. A piece without '-' leaves t with one element, so t[1] throws
        // ArrayIndexOutOfBoundsException.
        String[]res= s.split("!");
        for(int i=0;i<res.length;i++)
        {
            String[] t=res[i].split("-");
            // Only the text before the first '-' is decrypted, using the key held in a string
            // resource; the field after it is passed on unchanged, and any further '-' fields are
            // dropped.
            AesCipher aes=AesCipher.decrypt(mContext.getString(R.string.secretK),t[0]);
            aux.agregarLinkCanal(aes.getData(),t[1]);
        }
    }
    private void cargarImagenWebService(String img ,ViewHolder holder) {

        // The image name is appended as is, with no URL encoding, and Glide keeps both source and
        // resized images in its disk cache.
        String url = "http://media.example/img/"+img;
        Glide.with(mContext).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img_canal);
    }
    @Override
    public int getItemCount() {return canales.size();}
    public void setFilter(List<Canal_Modelo> filtroModelList)
    {
        // Copies the filtered rows into a new list before redrawing, so the caller may keep
        // changing its own list.
        canales=new ArrayList<>();
        canales.addAll(filtroModelList);
        notifyDataSetChanged();
    }
    public void mostrarIntertitialAd() {

        // Each call initialises the ads SDK and builds a new interstitial and request; nothing is
        // reused between taps.
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener checks this tap's own ad, not whichever ad the field holds by then.
        final InterstitialAd anuncio = interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Every outcome below ends in starting i: after a shown ad is closed, after a load
                // with nothing to show, or after a failed load.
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
            public void onAdFailedToLoad(int errorCode) {
                mContext.startActivity(i);
            }
        });

    }
    public void dialogo(Canal_Modelo c){
        // The PIN lives under the key "PIN" in the default shared preferences, with "no" used as
        // the marker for no PIN set.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String pin = myPreferences.getString("PIN", "no");
        LayoutInflater li = LayoutInflater.from(mContext);
        View r = li.inflate(R.layout.alert_pin, null);
        et1 = (EditText) r.findViewById(R.id.editPin);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.controlParental);
        builder.setMessage("Configuralo en la opción Control Parental del menú");
        builder.setView(r);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text must equal the stored PIN exactly; a wrong PIN only shows a toast
                // and the channel is not opened.
                if(et1.getText().toString().equals(pin)){
                    cargarCanal();
                }
                else{
                    Toast.makeText(mContext, "PIN incorrecto", Toast.LENGTH_LONG).show();
                }
            }
        });
        // With no PIN stored, the confirm dialog built above is never shown and the user is asked
        // to create one instead.
        if(pin.equals("no")){
            lanzarSinPIN();
        }
        else{
            builder.create();
            builder.show();
        }

    }
    void lanzarSinPIN(){
        android.support.v7.app.AlertDialog.Builder alert2 = new android.support.v7.app.AlertDialog.Builder(mContext);
        alert2.setTitle(R.string.controlParental);
        alert2.setMessage("Debes crear un PIN para acceder al contenido para adultos.");
        alert2.setPositiveButton("CREAR PIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replaces i, so the ad listener opens the PIN setup screen instead of a player;
                // that screen also goes through an interstitial first.
                i = new Intent(mContext, ControlParentalActivity.class);
                mostrarIntertitialAd();
            }
        });
        alert2.create().show();
    }

    /**
     * Caches the four child views of an item_canal layout so each bind skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        private TextView nombre_canal;
        ImageView img_canal;
        CardView cardView;
        ImageView img_fav;
        public ViewHolder(View itemView) {
            super(itemView);
            nombre_canal=itemView.findViewById(R.id.nombre_canal);
            img_canal=itemView.findViewById(R.id.img_canal);
            cardView=itemView.findViewById(R.id.card_canal);
            img_fav=itemView.findViewById(R.id.fav);
        }
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley calls this for a failed request from cargarWebServiceLinks, with the same message
        // the tap handler uses when it gets no links.
        Toast.makeText(mContext,"No se puede establecer conexión con el servidor.",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        linksCanal=new ArrayList<>();
        JSONObject jsonObject=null;
        // optJSONArray returns null when "tvCanalesUrl" is absent, and the null then throws inside
        // the try, so the user sees the retry toast.
        JSONArray json = response.optJSONArray("tvCanalesUrl");

        try {
            for(int i=0;i<json.length();i++)
            {
                jsonObject=json.getJSONObject(i);
                System.out.println("el json es: "+json.getJSONObject(i));
            }
        }catch (Exception e){
            System.out.println("La excepcion es: "+e.getMessage());
            Toast.makeText(mContext,"Intenta nuevamente.",Toast.LENGTH_LONG).show();
        }

    }
    private void cargarWebServiceLinks(String id) {
        System.out.println("el id es: "+id);
        // Same endpoint and query as obtenerLinksCanal; the id is appended without encoding.
        String url=mContext.getString(R.string.urlServer)+"wsJSONConsultarTvCanalesUrl.php?idch="+id;
        jsonObjectRequest= new JsonObjectRequest(Request.Method.GET,url,null,this,this);
        request.add(jsonObjectRequest);
    }
    public String obtenerLinksCanal(final Context context, final String id){
        final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network state is read on the calling thread before the task starts, so the task acts on
        // that snapshot.
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>()
        {
            public String call() throws Exception
            {
                HttpURLConnection connection = null;
                BufferedReader buffreader = null;
                // With no active connected network the task returns null, which the tap handler
                // reports as a connection failure.
                if((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected())){
                    StringBuilder stringBuilder = new StringBuilder();
                    try {

                        URL url = new URL(mContext.getString(R.string.urlServer)+"wsJSONConsultarTvCanalesUrl.php?idch="+id);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Dalvik", "Android-device");
                        // Connecting and reading may each wait up to 15000 ms before an exception
                        // ends the task with null.
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-type", "application/json");
                        connection.connect();

                        InputStream inputStream = null;

                        int statusCode = connection.getResponseCode();

                        // Any status other than 200 leaves the builder empty, so the caller
                        // receives "" rather than null.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            inputStream = new BufferedInputStream(connection.getInputStream());

                            // lee la respuesta
                            buffreader = new BufferedReader(new InputStreamReader(inputStream));

                            String line;

                            // readLine strips line breaks, so a multi-line body is joined into one
                            // string with no separators.
                            while ((line = buffreader.readLine()) != null) {
                                stringBuilder.append(line);

                            }
                        }

                        connection.disconnect();

                    }catch (Exception e) {
                        e.printStackTrace();

                        // Any I/O or URL failure is reported to the caller as null.
                        return null;
                    }
                    return stringBuilder.toString();
                }
                return null;
            }
        });
        // The task runs on its own thread, but get() blocks the caller until it finishes, so this
        // method behaves synchronously and must run off the main thread.
        Thread thread = new Thread(futureTask);
        thread.start();
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Interruption or a failure inside the task also yields null.
        return null;
    }

    public void actualizar()
    {
        // Redraws every row without reloading favoritos, so only favourite changes made through
        // this adapter's stars are shown.
        notifyDataSetChanged();
    }
}
