/*
 * Shows a drawer screen of radio channels. onCreate queues a Volley GET, and onResponse turns its
 * "radioCanales" array into channel models, asks ClasificarCanales for the genre list, groups the
 * channels by genre in map and builds one tab for all channels plus one tab per genre. In
 * parallel, a worker thread fetches a message list with obtenerContenidoUrl and shows as toasts
 * the type "3" messages whose decrypted recipient field is "all" or lists this device's token.
 * Drawer items store their target Intent in i and load an interstitial ad, whose listener starts
 * that Intent when the ad closes, fails or is not ready.
 */
package com.app.appslab.LotsTV;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.appslab.LotsTV.Adapters.SectionsPageAdapter;
import com.app.appslab.LotsTV.Fragments.RadioFragment;
import com.app.appslab.LotsTV.util.AesCipher;
import com.app.appslab.LotsTV.util.Alert;
import com.app.appslab.LotsTV.util.ClasificarCanales;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "Radio";
    /**
     * Genre names computed in onResponse; clasificarCanales uses them as the keys of map, so every
     * channel's genre must be among them.
     */
    private List<String> generos;
    /**
     * Every channel parsed from the reply, in reply order; it feeds the first tab and is the
     * source that clasificarCanales distributes over map.
     */
    private List<Canal_Modelo> listaCanales;

    /**
     * Genre to channels of that genre, filled by clasificarCanales; being a HashMap, the order of
     * the genre tabs follows hash iteration, not the reply order.
     */
    private HashMap<String, ArrayList<Canal_Modelo>> map;

    private JsonObjectRequest jsonObjectRequest;
    private RequestQueue request;

    private SectionsPageAdapter mSectionsPageAdapter;
    private ViewPager mViewPager;

    //InstertitialAd
    Intent i;
    /**
     * Recreated on each drawer selection by mostrarIntertitialAd; the ad listener reads this field
     * back in onAdLoaded.
     */
    InterstitialAd interstitial;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.radio);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container_r);

        generos = new ArrayList<>();
        listaCanales = new ArrayList<>();

        map = new HashMap<>();

        // The queue must exist before cargarWebServiceCanales adds its request; since this
        // activity is both listeners, the reply comes back on the main thread through onResponse
        // or onErrorResponse.
        request = Volley.newRequestQueue(this);

        //Consumindo webservice p/ cargar lista canales
        cargarWebServiceCanales();

        // This GET runs on a worker thread, so onCreate does not wait for it (up to 15 s to connect
        // plus 15 s to read); the messages are shown back on the main thread. The result is null
        // when there is no connected network or the request throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtenerContenidoUrl blocks this worker until its own inner thread finishes;
                // "Dalvik" becomes the header name and "Android-device" its value.
                final String resultado = obtenerContenidoUrl(RadioActivity.this, getString(R.string.urlServer)+"wsJSONConsultarMsg.php", "Dalvik");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Messages are split on "!" and fields on "-": field 0 is the
                            // encrypted recipient, field 1 the text to show, field 2 the type. For
                            // "A-Hi-3!B-Bye-1" only the first message is checked. A null resultado
                            // or a message with fewer than three fields throws, and the catch
                            // below only logs it, skipping every later message.
                            String[] mensajes = resultado.split("!");

                            for(int i=0; i<mensajes.length; i++){


                                String[] tokens = mensajes[i].split("-");

                                if(tokens[2].equals("3")){
                                    String tokenDispositivo = FirebaseInstanceId.getInstance().getToken();

                                    // The recipient field is passed to AesCipher.decrypt with the
                                    // key held in resources; getData yields the recipient text
                                    // compared below.
                                    String tokenMensaje = AesCipher.decrypt(getString(R.string.secretK), tokens[0]).getData();

                                    if ( tokenMensaje.equals("all")){
                                        Toast.makeText(RadioActivity.this, tokens[1], Toast.LENGTH_LONG).show();

                                    } else {
                                        System.out.println("token que llega: "+tokenMensaje);


                                        // Recipients are split on "!", and one toast is shown per
                                        // matching entry, so a token listed twice shows the
                                        // message twice.
                                        String[] tokensUsuarios = tokenMensaje.split("!");

                                        for(int j=0; j<tokensUsuarios.length; j++){
                                            if(tokenDispositivo.equals(tokensUsuarios[j])){
                                                Toast.makeText(RadioActivity.this, tokens[1], Toast.LENGTH_LONG).show();
                                            }
                                        }


                                    }
                                }

                            }


                        }catch (Exception ex){
                            System.out.println("Ocurrio un error: "+ex.getMessage());
                        }
                    }
                });
            }
        }).start();


        //banner
        MobileAds.initialize(this, getString(R.string.banner_app__id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Returns the body of a GET to url, with lines joined without separators, or null when no
     * network is connected or the request throws; a non-200 status gives an empty string instead.
     * The request runs on a new thread, but the caller waits on get(), so a call from the main
     * thread would freeze the screen for up to both 15 s timeouts; onCreate calls it from a
     * worker.
     */
    public static String obtenerContenidoUrl(final Context context, final String url, final String userAgente) {

        System.out.println("Llegaron los parametros: "+url+" , "+userAgente);

        // Recupero el servicio che gestisce lo stato della connettività
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

        // Recupero lo stato della connettività
        final NetworkInfo info = connectionManager.getActiveNetworkInfo();

        // Azione che viene eseguita in un thread separato
        Callable<String> callable = new Callable<String>(){
            @Override
            public String call () throws Exception {
                if (info != null && info.isAvailable() && info.isConnected()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    try {
                        URL urlAdress = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlAdress.openConnection();
                        conn.setRequestProperty(userAgente, "Android-device");
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Content-type", "application/json");
                        conn.connect();
                        int httpResponse = conn.getResponseCode();
                        // For any other status nothing is read, so the empty builder gives ""
                        // rather than null.
                        if (httpResponse == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                            while ((line = reader.readLine()) != null) {
                                // readLine drops line ends, so a body "a\nb" is returned as "ab".
                                stringBuilder.append(line);
                                System.out.println("leyo: " +line);
                            }//END WHILE
                        }//END HTTP RESPONSEE

                        conn.disconnect();
                        return stringBuilder.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }//END TRY-CATCH
                }//END IF

                return null;
            }//END CALL
        };

        RunnableFuture<String> futureRun = new FutureTask<>(callable);
        Thread threadCheck = new Thread(futureRun);
        threadCheck.start();

        try {
            // Waits for the callable; since the callable catches its own errors, this catch only
            // sees an interrupt or an execution failure, and both fall through to return null.
            return futureRun.get(); // Qui metto in attesa l'applicazione
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }//END TRY-CATCH

        return null;
    }//END obtenerContenidoUrl

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_tv) {
            i = new Intent(this, NavigationDrawerActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_pelicula) {
            i = new Intent(this, NavigationPeliculasActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_serie) {
            i = new Intent(this, SeriesActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_acercaDe) {
            i = new Intent(this, AcercaDeActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_Contacto) {
            i = new Intent(this, ContactoActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_controlParental) {
            i = new Intent(this, ControlParentalActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_donaciones) {
            i = new Intent(this, DonacionesActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_eventos) {
            i = new Intent(this, EventosActivity.class);
            mostrarIntertitialAd();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure of the channel request ends in the dialog below.
        lanzarAlertDialog();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
     */
    public void lanzarAlertDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Error!");
        alertDialog.setMessage("No hay conexión a internet");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onResponse(JSONObject response) {
        // optJSONArray gives null when the key is missing or not an array; array.length() then
        // throws, and the catch below shows the error alert.
        JSONArray array = response.optJSONArray("radioCanales");

        try{
            for(int i=0; i<array.length(); i++){
                Canal_Modelo canal = new Canal_Modelo();
                JSONObject object = array.getJSONObject(i);

                canal.setNombre(object.optString("nombre"));
                canal.setLink(object.optString("uri"));
                canal.setImg(object.optString("img"));
                canal.setGenero(object.optString("nombregenero"));
                canal.setId(object.optString("id"));

                listaCanales.add(canal);
            } // FIN FOR *******************************************
            //CLASIFICAR GÉNEROS
            ClasificarCanales funciones = new ClasificarCanales();
            // The genre list comes from ClasificarCanales over the parsed channels and must be set
            // before setupViewPager, whose clasificarCanales keys map by it.
            generos = funciones.extraerGeneros((ArrayList) listaCanales);

            setupViewPager(mViewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_r);
            tabLayout.setupWithViewPager(mViewPager);


        }catch (Exception ex){
            System.out.println("La excepcion es: "+ex.getMessage());

            Alert alerta = new Alert();
            alerta.mostrarAlerta(this,"Error!", "No se puede procesar la consulta.");
        }
    }



    private void setupViewPager(ViewPager viewPager) {

        clasificarCanales();

        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());

        // Load ListView and Title
        RadioFragment todosFragment = new RadioFragment();
        Bundle args = new Bundle();
        // listaCanales is created as an ArrayList, which is Serializable, so the cast holds.
        args.putSerializable("canales",(Serializable) listaCanales);
        todosFragment.setArguments(args);
        adapter.addFragment(todosFragment, "todos"+" (" + listaCanales.size() + ")");


        Iterator it = map.entrySet().iterator();

        while (it.hasNext()){
            Map.Entry<String, ArrayList<Canal_Modelo>> pair = (Map.Entry)it.next();
            // Load ListView and Title
            RadioFragment  fragment= new RadioFragment();
            Bundle args1 = new Bundle();
            args1.putSerializable("canales",pair.getValue());
            fragment.setArguments(args1);
            adapter.addFragment(fragment, pair.getKey()+ " (" + map.get(pair.getKey()).size() + ")");

        }


        viewPager.setAdapter(adapter);
    }

    /**
     * Puts an empty list for each genre, then appends each channel to the list of its genre. A
     * genre with no channels still gets an empty tab "X (0)", and a channel whose genre is missing
     * from generos makes map.get return null and throws, ending in onResponse's catch.
     */
    public void clasificarCanales(){

        for(int i=0; i<generos.size(); i++){
            map.put(generos.get(i), new ArrayList<Canal_Modelo>());
        }


        for(int i =0; i<listaCanales.size(); i++){
            Canal_Modelo canalAux = listaCanales.get(i);

            map.get(canalAux.getGenero()).add(canalAux);
        }


    }

    /**
     * The activity passes itself as both listeners, so the reply goes to onResponse and a failure
     * to onErrorResponse.
     */
    private void cargarWebServiceCanales(){

        String url = getString(R.string.urlServer) + "wsJSONConsultarRadioCanales.php";

        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null, this,this);
        request.add(jsonObjectRequest);

    }


    //esto carga el intertitial
    public void mostrarIntertitialAd(){
        // i must already hold the target, since every path of the listener below starts it: after
        // the ad is closed, when it loaded but is not ready, or when loading fails.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {


            public void onAdClosed() {
                super.onAdClosed();
                startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                if(interstitial.isLoaded()){
                    interstitial.show();
                }else{
                    startActivity(i);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The parameter i shadows the field, hence the qualified RadioActivity.this.i.
                startActivity(RadioActivity.this.i);
            }


        });
    }

    /**
     * Clears every drawer check mark, so on return from another screen no item stays highlighted.
     */
    protected void onResume(){
        super.onResume();
        //si queremos que no vuelva a ponerse el item que seleccionamos, quitaremos la seleccion:
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }
}
