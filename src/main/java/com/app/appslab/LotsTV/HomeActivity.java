/*
 * Acts as the main menu: it runs full screen without an action bar and adds a launcher shortcut
 * once. It asks for the privacy policy until it is accepted, and in the background it reports a
 * visit and checks the server's version properties. Each menu button shows a progress dialog,
 * stores its target activity in i and loads an interstitial ad. The ad listener opens i after the
 * ad closes or fails to load, and onResume hides the dialog on return. obtenerContenidoUrl is the
 * blocking HTTP helper used by the background check.
 */
package com.app.appslab.LotsTV;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class HomeActivity extends AppCompatActivity {

    /**
     * Target of the pending menu choice; each lanzar method sets it before the ad loads, and the
     * ad listener callbacks read it later.
     */
    Intent i;
    ProgressDialog dialog;
    InterstitialAd interstitial;
    String html;
    boolean isAppInstalled = false;
    Context context;

    /**
     * Default shared preferences; they hold the POLITICA acceptance flag and the POLI value from
     * the server.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;

        //ocultasmos la action bar
        getSupportActionBar().hide();

        //pantalla completa
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Shared by all four menu buttons. Touching outside does not dismiss it, so it stays until
        // the ad flow or onResume hides it.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Cargando");

        MobileAds.initialize(this, getString(R.string.banner_app__id));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The shortcut flag lives in a separate APP_PREFERENCE file, not the default preferences.
        // commit writes it synchronously, so later starts skip createShortCut.
        if (!getSharedPreferences("APP_PREFERENCE", MODE_PRIVATE).getBoolean("IS_ICON_CREATED", false)) {
            createShortCut();
            getSharedPreferences("APP_PREFERENCE", MODE_PRIVATE).edit().putBoolean("IS_ICON_CREATED", true).commit();
        }
        // The dialog is shown on every start until Aceptar is pressed; the version check below
        // still runs while it is open.
        if (!aceptaPolitica()){
            mostrarAlertDialog();
        }

        // This does two HTTP GETs on a worker thread, so onCreate does not wait for them. Each can
        // wait 15 s to connect and 15 s to read.
        sacarVersionCode();

    }

    private void mostrarAlertDialog(){


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Política de Privacidad");
        String mensaje = "La presente Política de Privacidad establece los términos en que Lots TV usa y protege la información" +
                " que es proporcionada por sus usuarios al momento de utilizar su aplicación. Estamos comprometidos con la seguridad" +
                " de los datos de nuestros usuarios. Cuando le pedimos llenar los campos de información personal con la cual usted pueda ser identificado," +
                " lo hacemos asegurando que sólo se empleará de acuerdo con los términos de este documento. Sin embargo esta Política de Privacidad puede" +
                " cambiar con el tiempo o ser actualizada por lo que le recomendamos y enfatizamos revisar continuamente esta página para asegurarse que está" +
                " de acuerdo con dichos cambios.\n\n1." +
                " Información que es recogida\n\n" +
                "Nuestro aplicación podrá recoger información personal por ejemplo: Nombre,  información de contacto como  su dirección de correo electrónico.\n\n" +
                "2. Uso de la información recogida\n\n" +
                "Nuestra aplicación emplea la información con el fin de proporcionar el mejor servicio posible, particularmente para mantener la comunicación" +
                " con nuestros usuarios, y mejorar nuestros productos y servicios.  Es posible que sean enviados correos electrónicos a través de nuestro sitio" +
                " con respuesta a sus solicitudes, nuevos productos y otra información publicitaria que consideremos relevante para usted o que pueda brindarle" +
                " algún beneficio, estos correos electrónicos serán enviados a la dirección que usted proporcione y podrán ser cancelados en cualquier momento.\n\n" +
                "Lots TV está altamente comprometido para cumplir con el compromiso de mantener su información segura. Usamos los sistemas más avanzados y los actualizamos constantemente para asegurarnos que no exista ningún acceso no autorizado.\n\n" +
                "3. Herramientas de Terceros\n\n" +
                "Esta aplicación usa herramientas de terceros que pudieran ser de su interés. Como lo son Firebase y AdMob," +
                " y no somos responsables de los términos o privacidad ni de la protección de sus datos en esos terceros. " +
                "Dichas herramientas están sujetas a sus propias políticas de privacidad por lo cual es recomendable que los consulte para confirmar que usted está de acuerdo con estas.\n\n" +
                "4. Control de su información personal\n\nLots TV no venderá, cederá ni distribuirá la información personal" +
                " que es recopilada sin su consentimiento.\n\n" +
                "Lots TV Se reserva el derecho de cambiar los términos de la presente Política de Privacidad en cualquier momento.";
        alert.setMessage(mensaje);
        // Not cancelable, so the user must pick Aceptar, which stores acceptance, or Declinar,
        // which closes this screen.
        alert.setCancelable(false);
        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                aceptar();
            }
        });

        alert.setNegativeButton("Declinar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelar();
            }
        });
        alert.show();
    }

    public void aceptar(){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as the string si; aceptaPolitica treats any other value, including the default
        // no, as not accepted.
        editor.putString("POLITICA","si");
        editor.commit();
    }

    public void cancelar(){
        // Declining closes only this screen; the policy stays unaccepted and is asked again on the
        // next start.
        finish();
    }

    public boolean aceptaPolitica(){
        // A missing key defaults to no, so a fresh install is treated as not accepted.
        String politica = sharedPreferences.getString("POLITICA","no");

        if (politica.equals("si")) {
            return true;
        }
        return false;
    }


    public void lanzarTv(View view) {

        // The dialog stays up until the ad is shown, or until onResume after returning.
        dialog.show();

        i = new Intent(this, NavigationDrawerActivity.class);

        mostrarIntertitialAd();

    }

    public void lanzarPeliculas(View view) {

        dialog.show();
        i = new Intent(this, NavigationPeliculasActivity.class);
        mostrarIntertitialAd();

    }

    public void lanzarSeries(View view){
        dialog.show();
        i = new Intent(this, SeriesActivity.class);

        mostrarIntertitialAd();

    }

    public void lanzarRadio(View view){
        dialog.show();
        i = new Intent(this, RadioActivity.class);
        mostrarIntertitialAd();
    }




    public void mostrarIntertitialAd() {


        // A new InterstitialAd is built on every button press and stored in the field the listener
        // reads.
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        interstitial.loadAd(adRequest);


        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();


                // Opening i here, after the ad is dismissed, is what moves the user on after a
                // shown ad.
                if (dialog != null) dialog.hide();
                startActivity(i);
            }

            @Override
            public void onAdLoaded() {


                // If the ad reports loaded but cannot show, the target opens right away instead.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    dialog.hide();
                } else
                    startActivity(i);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The int parameter hides the field i, so the intent is reached through
                // HomeActivity.this.
                startActivity(HomeActivity.this.i);
            }
        });
    }


    public void createShortCut() {
        //Crea el acceso directo de la aplicacion
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcutIntent.putExtra("duplicate", false); //may it's already there so don't duplicate
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // The launcher's install-shortcut broadcast carries the name, the icon and an intent that
        // reopens HomeActivity; only launchers that listen for it add the shortcut.
        sendBroadcast(shortcutIntent);


    }


    /**
     * Fetches a URL and returns the body as one string with line breaks removed, blocking the
     * caller until the worker thread finishes. It returns null when there is no connected network
     * or the request throws, and an empty string for any status other than 200. The userAgent
     * argument is used as a header name whose value is Android-device.
     */
    public static String obtenerContenidoUrl(final Context context, final String _url, final String userAgent) {
        // Network state is read once, on the calling thread, before the worker starts.
        final NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        Callable<String> c = new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected())
                    return null;

                StringBuilder result = new StringBuilder();

                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(_url);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty(userAgent, "Android-device");
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-type", "application/json");
                    urlConnection.connect();

                    int HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String linea = "";
                        while ((linea = reader.readLine()) != null) {
                            result.append(linea);
                        }
                    }
                    urlConnection.disconnect();

                    return result.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        FutureTask<String> t = new FutureTask<>(c);
        new Thread(t).start();

        try {

            // get waits for the worker, so calling this on the main thread would freeze it for the
            // whole request.
            return t.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return null;

    }

    public int sacarVersionCode() {

        // Both requests run on a worker thread and what they bring is applied back on the main
        // thread, so a slow server does not freeze the start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The visit request sends the Firebase token, and its reply is discarded.
                String urlVisita = getString(R.string.urlServer)+"visit.php?tk="+ FirebaseInstanceId.getInstance().getToken() ;
                HomeActivity.obtenerContenidoUrl(HomeActivity.this,urlVisita,"Dalvik");

                String url = getString(R.string.urlServer)+"wsJSONConsultarPropiedades.php";
                // Runs after the visit request returns, since each call blocks this worker.
                final String propiedades = obtenerContenidoUrl(HomeActivity.this, url, "Dalvik");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            int appVersionName = packageInfo.versionCode;

                            // Properties come as a semicolon-separated string; fields 3, 4 and 5
                            // are used.
                            String[] prop = propiedades.split(";");



                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Field 5 is saved under POLI before the version is checked.
                            editor.putString("POLI",prop[5]);
                            editor.commit();

                            System.out.println("Las propiedades son: " + propiedades);
                            // Field 4 is the minimum version and field 3 the recommended one. With
                            // versionCode 7, a minimum of 8 closes the app. A minimum of 5 with a
                            // recommended 9 shows the advice toast. A recommended 7 or lower shows
                            // nothing.
                            if (appVersionName < Integer.parseInt(prop[4])) {
                                Toast.makeText(HomeActivity.this, "Debes actualizar tu aplicación", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                if (appVersionName >= Integer.parseInt(prop[4]) && appVersionName < Integer.parseInt(prop[3]))
                                    Toast.makeText(HomeActivity.this, "Te recomendamos actualizar tu aplicación", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception err) {
                            // A null reply, fewer than six fields or a non-numeric version all
                            // land here and show the no-connection toast.
                            Toast.makeText(HomeActivity.this, "No tienes conexion", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();

        // The result is always 0; the real outcome is applied later on the main thread.
        return 0;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the progress dialog when the user returns from the launched activity or the ad.
        dialog.hide();
    }

}
