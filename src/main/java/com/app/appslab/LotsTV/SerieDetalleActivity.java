/*
 * Shows one series: name, synopsis and image come from the launching Intent's extras, and its
 * chapters come from a Volley GET keyed by the series id. onResponse parses the "seriesCapLink"
 * array into chapter models, asks ClasificarCanales for the season list, groups the chapters by
 * season in map and builds one tab per season. A request failure shows a dialog that cannot be
 * cancelled and whose OK button closes the screen, and onDestroy cancels the pending request.
 */
package com.app.appslab.LotsTV;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.appslab.LotsTV.Adapters.SectionsPageAdapter;
import com.app.appslab.LotsTV.Fragments.CapituloFragment;
import com.app.appslab.LotsTV.util.Alert;
import com.app.appslab.LotsTV.util.ClasificarCanales;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerieDetalleActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "Serie Detalle";

    /**
     * Read once from the Intent extras in onCreate; id is appended to the chapter request URL, img
     * is loaded into the header image.
     */
    private String id, img, nombre, sinopsis;

    private ImageView imageView;
    private TextView nombreText, sinopsisText;

    private JsonObjectRequest jsonObjectRequest;
    private RequestQueue request;

    private List<CapituloModelo> listaCapitulos;
    private List<String> generos;

    /**
     * Season to chapters of that season, filled by clasificarCanales; the tab order follows
     * HashMap iteration.
     */
    private HashMap<String, ArrayList<CapituloModelo>> map;

    private SectionsPageAdapter mSectionsPageAdapter;
    private ViewPager mViewPager;

    //InstertitialAd
    Intent i;
    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serie_detalle);

        getSupportActionBar().hide();

        id = getIntent().getStringExtra("id");
        img = getIntent().getStringExtra("img");
        nombre = getIntent().getStringExtra("nombre");
        sinopsis = getIntent().getStringExtra("sinopsis");


        imageView = (ImageView) findViewById(R.id.img);

        nombreText = (TextView) findViewById(R.id.nombre);
        sinopsisText = (TextView) findViewById(R.id.sinopsis);
        nombreText.setText(nombre);
        sinopsisText.setText(sinopsis);

        // The image loads on its own, independent of the chapter request queued below.
        cargarImagenWebService();


        mSectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container_serieDetalle);

        generos = new ArrayList<>();
        listaCapitulos = new ArrayList<>();

        map = new HashMap<>();

        // The queue must exist before cargarWebServiceCapitulos adds its request to it.
        request = Volley.newRequestQueue(this);
        cargarWebServiceCapitulos();

        //banner
        MobileAds.initialize(this, getString(R.string.banner_app__id));
        AdView mAdView = (AdView) findViewById(R.id.adViewD);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped, so no alert or tab is built on a
        // destroyed window.
        jsonObjectRequest.cancel();
    }

    /**
     * thumbnail(0.5f) shows a half-size version first, and DiskCacheStrategy.ALL keeps both the
     * source and the resized image on disk for later visits.
     */
    private void cargarImagenWebService() {
        Glide.with(this).load(img)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        lanzarAlertDialog();
    }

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
        // optJSONArray gives null when the key is missing; array.length() then throws and the
        // catch below shows the error alert.
        JSONArray array = response.optJSONArray("seriesCapLink");

        try{
            for(int i=0; i<array.length(); i++){
                CapituloModelo capitulo = new CapituloModelo();
                JSONObject object = array.getJSONObject(i);

                capitulo.setNombre(object.optString("nombre"));
                capitulo.setImg(object.optString("img"));
                capitulo.setGenero(object.optString("nombregenero"));
                capitulo.setSinopsis(object.optString("sinopsis"));
                capitulo.setId(object.optString("id"));
                capitulo.setLink(object.optString("uri"));
                capitulo.setTemporada(object.optString("temporada"));

                listaCapitulos.add(capitulo);
            } // FIN FOR *******************************************
            //CLASIFICAR GÉNEROS
            ClasificarCanales funciones = new ClasificarCanales();
            // The season list must be set before setupViewPager, because clasificarCanales keys
            // map by it.
            generos = funciones.extraerTemporada((ArrayList) listaCapitulos);

            setupViewPager(mViewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_serieDetalle);
            tabLayout.setupWithViewPager(mViewPager);


        }catch (Exception ex){

            ex.printStackTrace();

            System.out.println("La excepcion es: "+ex.getMessage());

            Alert alerta = new Alert();
            alerta.mostrarAlerta(SerieDetalleActivity.this,"Error!", "No se puede procesar la consulta.");
        }
    }

    /**
     * Each season tab gets that season's chapters and a title "TEMPORADA key (count)"; season "2"
     * with 8 chapters gives "TEMPORADA 2 (8)".
     */
    private void setupViewPager(ViewPager viewPager) {

        clasificarCanales();

        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());

        CapituloFragment todosFragment = new CapituloFragment();
        Bundle args = new Bundle();
        args.putSerializable("canales", (Serializable)listaCapitulos);
        todosFragment.setArguments(args);

        Iterator it = map.entrySet().iterator();

        while (it.hasNext()){
            Map.Entry<String, ArrayList<CapituloModelo>> pair = (Map.Entry)it.next();
            // Load ListView and Title
            CapituloFragment  fragment= new CapituloFragment();
            Bundle args1 = new Bundle();
            args1.putSerializable("canales",pair.getValue());
            fragment.setArguments(args1);
            adapter.addFragment(fragment, "TEMPORADA "+pair.getKey()+ " (" + map.get(pair.getKey()).size() + ")");

        }


        viewPager.setAdapter(adapter);
    }

    /**
     * Puts an empty list for each season, then appends each chapter to the list of its season; a
     * chapter whose season is missing from generos makes map.get return null and throws, ending in
     * onResponse's catch.
     */
    public void clasificarCanales(){

        for(int i=0; i<generos.size(); i++){
            map.put(generos.get(i), new ArrayList<CapituloModelo>());
        }


        for(int i =0; i<listaCapitulos.size(); i++){
            CapituloModelo canalAux = listaCapitulos.get(i);

            map.get(canalAux.getTemporada()).add(canalAux);
        }


    }

    private void cargarWebServiceCapitulos(){

        // id is appended as it came in the Intent, so a null extra becomes the text "null" in the
        // query.
        String url = getString(R.string.urlServer)+"wsJSONConsultarSeriesCap.php?ids="+id;


        // The activity passes itself as both listeners; onDestroy cancels this request so that a
        // late reply is dropped.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null, this,this);
        request.add(jsonObjectRequest);

    }

    //esto carga el intertitial
    public void mostrarIntertitialAd(){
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
                startActivity(SerieDetalleActivity.this.i);
            }


        });
    }
}
