/*
 * Shows the list of sports events. On creation it plays an animated header image, then sends one
 * GET for the events JSON through a Volley queue, with the activity as both success and error
 * listener. A successful reply is turned into Evento objects in eventos and shown in a
 * RecyclerView. A network error shows a blocking dialog that closes the activity when
 * acknowledged. The Up button in the action bar also finishes it.
 */
package com.app.appslab.LotsTV;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.appslab.LotsTV.Adapters.RecyclerViewEventosAdapter;
import com.app.appslab.LotsTV.util.Alert;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventosActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Menu menu;
    private ImageView img;
    private RequestQueue request;
    private JsonObjectRequest jsonObjectRequest;
    /**
     * Filled only by onResponse and handed to the adapter; it is never cleared, so it relies on a
     * single request per activity instance.
     */
    private ArrayList<Evento> eventos;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.eventos);
        img = (ImageView) findViewById(R.id.img);
        Glide.with(this)
                .load(R.drawable.gif2)
                .asGif()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);

        eventos = new ArrayList<>();

        // One queue per activity instance; cargarWebServiceEventos needs it created first.
        request = Volley.newRequestQueue(this);

        cargarWebServiceEventos();
    }

    private void cargarWebServiceEventos() {

        // The endpoint is the server base from string resources plus the script name.
        String url = getString(R.string.urlServer)+"wsJSONConsultarEventosDeportivos.php";

        // A null body with GET sends no payload; this activity receives either the reply or the
        // VolleyError.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, this,this);

        request.add(jsonObjectRequest);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        lanzarAlertDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        // optJSONArray returns null when the key is missing or not an array; json.length() then
        // throws, and the catch shows the processing error alert.
        JSONArray json = response.optJSONArray("eventosDeportivos");
        try {
            for (int i=0;i<json.length();i++){
                System.out.println("entro a response con: "+json.length());
                Evento evento = new Evento();
                JSONObject jsonObject = json.getJSONObject(i);
                // Each field is read with optString, so a missing key becomes an empty string
                // instead of an exception.
                evento.setLocal(jsonObject.optString("l_ed"));
                evento.setImg_local(jsonObject.optString("logol_ed"));
                evento.setVisitante(jsonObject.optString("v_ed"));
                evento.setImg_visitante(jsonObject.optString("logov_ed"));
                evento.setFecha(jsonObject.optString("fecha_ed"));
                evento.setHora(jsonObject.optString("hora_ed"));
                evento.setIdEvento(jsonObject.optString("idev_ed"));
                evento.setEstancia(jsonObject.optString("fase_ed"));
                evento.setIdCanal(jsonObject.optString("idcanal_ed"));
                evento.setUrlRef(jsonObject.optString("urlref_ed"));

                eventos.add(evento);


                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(llm);

                // The adapter is rebuilt and set on every pass, so after the last item the list
                // shows every parsed event. If the loop stops on an exception, the items parsed
                // before it stay shown.
                RecyclerViewEventosAdapter adapter = new RecyclerViewEventosAdapter(this,eventos);
                recyclerView.setAdapter(adapter);
            }
        }catch (Exception e){
            System.out.println("La excepcion es: "+e.getMessage());
            Alert alert = new Alert();
            alert.mostrarAlerta(this,"Error!","No se puede procesar la consulta.");
        }
    }

    public void lanzarAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so Back cannot dismiss it; only OK closes it, and OK also finishes the
        // activity.
        builder.setCancelable(false);
        builder.setTitle("Error!");
        builder.setMessage("No hay conexión a internet");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
