/*
 * Turns the movie web service reply into tabs. llenarPaginas parses the "peliculasLink" array into
 * PeliculaModelo objects, adds a page with every movie, then one page per genre in the order each
 * genre first appears, and only then sets the adapter on the pager. Unlike the TV section, the
 * adapter stays local and there is no favourites page.
 */
package com.app.appslab.LotsTV;

import android.os.Bundle;

import com.app.appslab.LotsTV.Adapters.SectionsPageAdapter;
import com.app.appslab.LotsTV.Fragments.PeliculaFragment;
import com.app.appslab.LotsTV.util.ClasificarCanales;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Movies in tabs: every movie, then one tab per genre.
 */
public class NavigationPeliculasActivity extends SeccionActivity {

    @Override
    protected int titulo() {
        return R.string.peliculas;
    }

    @Override
    protected String servicio() {
        return "wsJSONConsultarPeliculas.php";
    }

    @Override
    protected void llenarPaginas(JSONObject response) throws Exception {
        // A missing key gives null here, and json.length() then throws into SeccionActivity's
        // processing alert.
        JSONArray json = response.optJSONArray("peliculasLink");
        ArrayList<PeliculaModelo> peliculas = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            PeliculaModelo pelicula = new PeliculaModelo();
            pelicula.setId(jsonObject.optString("id"));
            pelicula.setNombre(jsonObject.optString("nombre"));
            pelicula.setImg(jsonObject.optString("img"));
            pelicula.setGenero(jsonObject.optString("nombregenero"));
            pelicula.setSinopsis(jsonObject.optString("sinopsis"));
            // The playable address comes from the "uri" key, not "link".
            pelicula.setLink(jsonObject.optString("uri"));
            peliculas.add(pelicula);
        }

        // Local to this call; nothing outside reaches these pages later.
        SectionsPageAdapter adapter = new SectionsPageAdapter(getSupportFragmentManager());
        agregarPagina(adapter, peliculas, "todos (" + peliculas.size() + ")");
        for (String genero : new ClasificarCanales().extraerGenerosPeliculas(peliculas)) {
            ArrayList<PeliculaModelo> delGenero = new ArrayList<>();
            for (PeliculaModelo pelicula : peliculas) {
                // Matching by equals puts every movie in exactly one genre page, since each genre
                // came from these same movies.
                if (pelicula.getGenero().equals(genero)) delGenero.add(pelicula);
            }
            agregarPagina(adapter, delGenero, genero + " (" + delGenero.size() + ")");
        }
        // Set after all pages exist, so the pager reads the final count.
        mViewPager.setAdapter(adapter);
    }

    /**
     * Each page gets its own list under "canales", the key ListaFragment subclasses read.
     */
    private void agregarPagina(SectionsPageAdapter adapter, ArrayList<PeliculaModelo> peliculas, String titulo) {
        PeliculaFragment fragment = new PeliculaFragment();
        Bundle args = new Bundle();
        args.putSerializable("canales", peliculas);
        fragment.setArguments(args);
        adapter.addFragment(fragment, titulo);
    }
}
