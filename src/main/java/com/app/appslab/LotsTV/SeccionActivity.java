/*
 * Shared base for the list sections. onCreate builds toolbar, drawer and pager from one layout,
 * then sends a single Volley GET to urlServer plus the subclass's servicio(); the reply returns on
 * the main thread to onResponse, which lets llenarPaginas fill mViewPager and then links the tabs
 * to it. A failed request shows a blocking dialog that closes the screen. Drawer choices store
 * their Intent in i and open it only when the interstitial flow ends. Subclasses supply titulo,
 * servicio and llenarPaginas.
 */
package com.app.appslab.LotsTV;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.appslab.LotsTV.util.Alert;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;

/**
 * A section laid out like SeriesActivity: toolbar, drawer, one tab per page of the list that the
 * web service returns, and a banner. Drawer choices open their screen through an interstitial.
 */
public abstract class SeccionActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Found in onCreate before the request is sent, so llenarPaginas can rely on it.
     */
    protected ViewPager mViewPager;
    /**
     * Rebuilt on each drawer choice; its listener reads it back to check isLoaded.
     */
    InterstitialAd interstitial;
    /**
     * The pending target; each choice overwrites it, and whichever ad callback fires starts the
     * latest one.
     */
    Intent i;
    /**
     * Kept so onResume can clear the checked items.
     */
    NavigationView navigationView;

    /** The title of the section and the web service, relative to urlServer, that fills it. */
    protected abstract int titulo();

    /**
     * Appended without a separator to R.string.urlServer, e.g. "wsJSONConsultarPeliculas.php".
     */
    protected abstract String servicio();

    /** Reads the reply and adds the pages; an exception shows the processing alert. */
    protected abstract void llenarPaginas(JSONObject response) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the banner and the interstitial make their requests.
        MobileAds.initialize(this, getString(R.string.banner_app__id));

        // Every section shares this layout, so the ids used here and in onResponse must exist in
        // it.
        setContentView(R.layout.activity_series);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // titulo() is a string resource id, resolved by setTitle(int).
        getSupportActionBar().setTitle(titulo());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Draws the drawer icon to match the drawer's current state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mViewPager = (ViewPager) findViewById(R.id.container_s);

        // Asynchronous: onCreate returns first and the pager stays empty until onResponse; this
        // activity is both the success and error listener.
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET,
                getString(R.string.urlServer) + servicio(), null, this, this));

        AdView adb = (AdView) findViewById(R.id.adView);
        // The banner loads on its own, apart from the list request.
        adb.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Order matters: the tabs are linked only after the subclass has set the pager
            // adapter, so setupWithViewPager reads the final titles.
            llenarPaginas(response);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_s);
            tabLayout.setupWithViewPager(mViewPager);
        } catch (Exception ex) {
            // Any exception from parsing or building pages ends up here and shows the alert; the
            // screen stays open.
            System.out.println("La excepcion es: " + ex.getMessage());
            new Alert().mostrarAlerta(this, "Error!", "No se puede procesar la consulta.");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Volley reports no connection, timeouts and server errors all here; the dialog cannot be
        // cancelled, and OK closes the section.
        AlertDialog.Builder alertError = new AlertDialog.Builder(this);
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
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Maps each drawer item to its screen; an unknown id gives null and opens nothing.
        int id = item.getItemId();
        Class<?> destino = id == R.id.nav_tv ? NavigationDrawerActivity.class
                : id == R.id.nav_pelicula ? NavigationPeliculasActivity.class
                : id == R.id.nav_serie ? SeriesActivity.class
                : id == R.id.nav_radio ? RadioActivity.class
                : id == R.id.nav_acercaDe ? AcercaDeActivity.class
                : id == R.id.nav_Contacto ? ContactoActivity.class
                : id == R.id.nav_controlParental ? ControlParentalActivity.class
                : id == R.id.nav_donaciones ? DonacionesActivity.class
                : id == R.id.nav_eventos ? EventosActivity.class : null;
        // Like the other sections, choosing the section in use only closes the drawer.
        if (destino != null && destino != getClass()) {
            i = new Intent(this, destino);
            // The activity is not started here; the ad listener starts it.
            mostrarIntertitialAd();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including the current section; returning true shows
        // the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unchecks every drawer item each time the screen returns, so no highlight stays from the
        // last choice.
        int a = navigationView.getMenu().size();
        for (int i = 0; i < a; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * The target activity in i starts after the ad closes, fails to load, or loaded but is not
     * ready.
     */
    public void mostrarIntertitialAd() {
        // A new ad per choice, so each drawer choice runs its own load.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Fires after a shown ad is closed, then opens the stored target.
                startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                // If the ad is loaded it shows and onAdClosed later opens the target; otherwise
                // the target opens at once.
                if (interstitial.isLoaded())
                    interstitial.show();
                else
                    startActivity(i);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Without an ad the target still opens, so the choice is not lost.
                startActivity(i);
            }
        });
    }
}
