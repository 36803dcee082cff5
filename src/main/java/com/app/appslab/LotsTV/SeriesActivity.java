/*
 * Shows the series catalogue as one all-series tab plus one tab per genre, next to a navigation
 * drawer, banner ads and interstitial ads. In onCreate a Volley GET is queued, and the activity
 * itself receives the result: onResponse parses the series, then setupViewPager and
 * clasificarCanales build the tabs, while onErrorResponse shows a dialog that closes the screen. A
 * separate thread reads server messages through obtenerContenidoUrl and shows as toasts those
 * meant for all devices or for this device's Firebase token. Drawer choices store the destination
 * intent in the field i, and the interstitial listener later starts it.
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
import com.app.appslab.LotsTV.Fragments.SerieFragment;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String TAG = "Series";
    private SectionsPageAdapter mSectionsPageAdapter;
    private ViewPager mViewPager;
    /**
     * Every series parsed by onResponse, in server order; this list backs the all-series tab and
     * is the source for the genre buckets.
     */
    private List<PeliculaModelo> listaSeries;
    private List<String> generos;
    /**
     * Genre name to the series of that genre, filled by clasificarCanales.
     */
    private HashMap<String, ArrayList<PeliculaModelo>> map;
    //AdMob Interestitial
    InterstitialAd interstitial;
    /**
     * Destination chosen in the drawer; it is kept in a field because the ad listener starts it
     * later, after the interstitial closes or fails to load.
     */
    Intent i;
    private JsonObjectRequest jsonObjectRequest;
    private RequestQueue request;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads are initialized before the banner and interstitials at the end of onCreate or in
        // mostrarIntertitialAd load.
        MobileAds.initialize(this, getString(R.string.banner_app__id));

        setContentView(R.layout.activity_series);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.series);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container_s);

        generos = new ArrayList<>();
        listaSeries = new ArrayList<>();
        map = new HashMap<>();
        // The queue has to exist before cargarWebServiceCanales, which adds the catalogue request
        // to it.
        request = Volley.newRequestQueue(this);
        cargarWebServiceCanales();

        /**************************************************************/
        //Recibir y mostrar mensaje recibido desde el servidor
        // The GET runs on a worker thread, so onCreate does not wait for it; the messages are shown
        // back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String cadenaJSON = obtenerContenidoUrl(SeriesActivity.this, getString(R.string.urlServer) + "wsJSONConsultarMsg.php", "Dalvik");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Entries are separated by "!" and fields by "-": field 0 is the
                            // encrypted recipient, field 1 the text and field 2 the type, so
                            // "A-Hola-2!B-Chau-1" yields two entries, and only the first is
                            // considered. A null result from obtenerContenidoUrl makes split
                            // throw, which the catch below only prints.
                            String[] arrMsg = cadenaJSON.split("!");
                            for (int x = 0; x < arrMsg.length; x++) {
                                String[] datosMsg = arrMsg[x].split("-");
                                // Only type "2" entries are handled; an entry with fewer than
                                // three fields throws and ends the loop through the catch.
                                if (datosMsg[2].equals("2")) {
                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    String cadenaEncriptada = datosMsg[0];
                                    String cadenaDesencriptadaRecibido = AesCipher.decrypt(getString(R.string.secretK), cadenaEncriptada).getData();
                                    // The decrypted recipient "all" means every device shows the
                                    // text.
                                    if (cadenaDesencriptadaRecibido.equals("all")) {
                                        Toast.makeText(SeriesActivity.this, datosMsg[1], Toast.LENGTH_LONG).show();
                                    } else {
                                        System.out.println("token que llega: " + cadenaDesencriptadaRecibido);
                                        //Si llegan varios token, mostrar el mensaje solo si alguno coincide con el de este dispositivo
                                        String[] arrTok = cadenaDesencriptadaRecibido.split("!");
                                        for (int i = 0; i < arrTok.length; i++) {
                                            // The text is shown once for each token in the list
                                            // equal to this device's token.
                                            if (token.equals(arrTok[i])) {
                                                Toast.makeText(SeriesActivity.this, datosMsg[1], Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println("Ocurrio un error: " + ex.getMessage());
                        }
                    }
                });
            }
        }).start();
        /**************************************************************/

        //Hacer aparecer el banner
        AdView adb = (AdView) findViewById(R.id.adView);
        AdRequest adbrq = new AdRequest.Builder().build();
        adb.loadAd(adbrq);
    }

    /**
     * Runs the GET on a new thread and blocks the caller in futureTask.get() until it finishes, so
     * a call can wait through the 15000 ms connect timeout plus the 15000 ms read timeout. It
     * returns null if no active network is connected, the request throws, or the wait is
     * interrupted. A non-200 reply returns an empty string, because the builder is created but
     * nothing is appended to it.
     */
    public static String obtenerContenidoUrl(Context context, final String url, final String datosCabeceroConsulta) {
        System.out.println("Llegaron los parametros: " + url + " , " + datosCabeceroConsulta);
        // Network state is read once on the calling thread, before the request thread starts.
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                StringBuilder sb = null;
                if (networkInfo != null && networkInfo.isAvailable()
                        && networkInfo.isConnected()) {
                    sb = new StringBuilder();
                    try {
                        URL urlObj = new URL(url);
                        urlConnection = (HttpURLConnection) urlObj.openConnection();
                        // The header name comes from the caller, and its value is always
                        // "Android-device"; onCreate passes "Dalvik".
                        urlConnection.setRequestProperty(datosCabeceroConsulta, "Android-device");
                        urlConnection.setReadTimeout(15000); //milliseconds
                        urlConnection.setConnectTimeout(15000); //milliseconds
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Content-type", "application/json");
                        urlConnection.connect();

                        //Verifica que el webservice este activo
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                                System.out.println("leyo: " + line);
                            }
                        }
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    // Lines are joined with no separator, because readLine strips the line ends.
                    return sb.toString();
                } else {
                    return null;
                }
            }
        };
        FutureTask<String> futureTask = new FutureTask<String>(
                callable);
        new Thread(futureTask).start();
        try {
            // Any exception inside call() arrives here wrapped in ExecutionException, but call()
            // already turns its own failures into null.
            return futureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.series, menu);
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
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch only records the destination and requests an interstitial; the activity
        // starts from the ad listener. An id that matches no branch just closes the drawer.
        if (id == R.id.nav_tv) {
            i = new Intent(this, NavigationDrawerActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_pelicula) {
            i = new Intent(this, NavigationPeliculasActivity.class);
            mostrarIntertitialAd();
        } else if (id == R.id.nav_radio) {
            i = new Intent(this, RadioActivity.class);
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
    public void onErrorResponse(VolleyError volleyError) {
        // Any Volley failure of the catalogue request, whether network or parse, ends in the same
        // no-connection dialog.
        lanzarAlertDialog();
    }

    public void lanzarAlertDialog() {
        AlertDialog.Builder alertError = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is OK, which also finishes the
        // activity.
        alertError.setCancelable(false);
        alertError.setTitle("Error!");
        alertError.setMessage("No hay conexión a internet");
        alertError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        alertError.create().show();
    }

    @Override
    public void onResponse(JSONObject response) {
        //se usa para extraer lo obtenido del servicio
        JSONArray json = response.optJSONArray("seriesLink");
        //Se crea el objeto que voy a almacenar en la lista de series
        PeliculaModelo serieAux = null;
        JSONObject jsonObject = null;
        try {
            // A response without "seriesLink" gives a null array, so length() throws and the catch
            // shows the processing alert instead of tabs.
            for (int i = 0; i < json.length(); i++) {
                serieAux = new PeliculaModelo();
                jsonObject = json.getJSONObject(i);
                serieAux.setNombre(jsonObject.optString("nombre"));
                serieAux.setImg(jsonObject.optString("img"));
                serieAux.setGenero(jsonObject.optString("nombregenero"));
                serieAux.setSinopsis(jsonObject.optString("sinopsis"));
                serieAux.setId(jsonObject.optString("id"));
                listaSeries.add(serieAux);
            }
            // Genres have to be computed before setupViewPager, because clasificarCanales creates
            // one bucket for each of them.
            generos = new ClasificarCanales().extraerGenerosPeliculas((ArrayList<PeliculaModelo>) listaSeries);
            setupViewPager(mViewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_s);
            tabLayout.setupWithViewPager(mViewPager);
        } catch (Exception ex) {
            System.out.println("La excepcion es: " + ex.getMessage());
            Alert a = new Alert();
            a.mostrarAlerta(this, "Error!", "No se puede procesar la consulta.");

        }
    }

    private void setupViewPager(ViewPager viewPager) {
        clasificarCanales();
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        SerieFragment canalFragment = new SerieFragment();
        Bundle args = new Bundle();
        args.putSerializable("canales", (Serializable) listaSeries);
        canalFragment.setArguments(args);
        adapter.addFragment(canalFragment, "todos (" + listaSeries.size() + ")");

        for (Map.Entry<String, ArrayList<PeliculaModelo>> entry : map.entrySet()) {
            SerieFragment canalFragmentAux = new SerieFragment();
            Bundle argsAux = new Bundle();
            argsAux.putSerializable("canales", (Serializable) entry.getValue());
            canalFragmentAux.setArguments(argsAux);
            adapter.addFragment(canalFragmentAux, entry.getKey() + " (" + entry.getValue().size() + ")");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * First an empty list is created for every genre, then each series is appended to the list of
     * its genre. Every series genre must appear in generos: otherwise map.get returns null and add
     * throws, which onResponse catches and reports with its alert.
     */
    public void clasificarCanales() {
        for (int i = 0; i < generos.size(); i++) {
            map.put(generos.get(i), new ArrayList<PeliculaModelo>());
        }
        for (int i = 0; i < listaSeries.size(); i++) {
            PeliculaModelo serieAux = listaSeries.get(i);
            map.get(serieAux.getGenero()).add(serieAux);
        }
    }

    /**
     * The activity is both the success and the error listener, so the reply lands in onResponse or
     * onErrorResponse.
     */
    private void cargarWebServiceCanales() {
        String host = getString(R.string.urlServer);
        String urlServiceWebCanales = host + "wsJSONConsultarSeries.php";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlServiceWebCanales, null, this, this);
        request.add(jsonObjectRequest);
    }

    /*************************************************************/

    @Override
    protected void onResume() {
        // Clears the drawer checkmarks when the screen comes back, so no entry stays highlighted
        // after returning from another activity.
        super.onResume();
        int a = navigationView.getMenu().size();
        for (int i = 0; i < a; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    public void mostrarIntertitialAd() {
        //Intertitial Ads
        AdRequest adRequestInt = new AdRequest.Builder().build();

        // A new interstitial is created on every drawer choice, and the listener below is attached
        // after loadAd is called.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequestInt);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                // When the ad loads it is shown, and navigation waits for onAdClosed; otherwise
                // the stored intent starts immediately.
                if (interstitial.isLoaded())
                    interstitial.show();
                else
                    startActivity(i);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The parameter named i hides the intent field, so the field is reached through
                // SeriesActivity.this.
                startActivity(SeriesActivity.this.i);
            }
        });
    }
}
