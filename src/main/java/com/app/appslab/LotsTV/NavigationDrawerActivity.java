/*
 * Turns the TV web service reply into channel tabs. llenarPaginas parses the "tvCanales" array
 * into Canal_Modelo objects, then builds a new SectionsPageAdapter whose pages are favourites
 * first, every channel second, and one page per genre after, in the order each genre first
 * appears. The adapter is set on the pager only once every page is added.
 */
package com.app.appslab.LotsTV;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.app.appslab.LotsTV.Adapters.SectionsPageAdapter;
import com.app.appslab.LotsTV.Fragments.CategoryFragment2;
import com.app.appslab.LotsTV.Fragments.FavoritosFragment;
import com.app.appslab.LotsTV.util.ClasificarCanales;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * TV channels in tabs: favourites, every channel, then one tab per genre.
 */
public class NavigationDrawerActivity extends SeccionActivity {

    /** The channel adapters refresh the favourites (page 0) and all channels (page 1) through it. */
    private static SectionsPageAdapter adapterPage;

    /**
     * Returns the adapter of the most recently parsed reply, or null before any reply has been
     * handled.
     */
    public static SectionsPageAdapter getAdaparterPage() {
        return adapterPage;
    }

    @Override
    protected int titulo() {
        return R.string.tv;
    }

    @Override
    protected String servicio() {
        return "wsJSONConsultarTvCanales.php";
    }

    @Override
    protected void llenarPaginas(JSONObject response) throws Exception {
        // optJSONArray returns null for a missing key; json.length() then throws and
        // SeccionActivity shows its processing alert.
        JSONArray json = response.optJSONArray("tvCanales");
        ArrayList<Canal_Modelo> canales = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            Canal_Modelo canal = new Canal_Modelo();
            canal.setId(jsonObject.optString("id"));
            canal.setNombre(jsonObject.optString("nombre"));
            canal.setImg(jsonObject.optString("img"));
            canal.setIdGenero(jsonObject.optString("idgenero"));
            // optString gives a default string rather than null for a missing key, so getGenero()
            // below never returns null.
            canal.setGenero(jsonObject.optString("nombregenero"));
            canales.add(canal);
        }

        // A new adapter per reply, with fixed order: favourites at 0, all channels at 1.
        adapterPage = new SectionsPageAdapter(getSupportFragmentManager());
        adapterPage.addFragment(new FavoritosFragment(), "Favoritos");
        agregarPagina(canales, "todos (" + canales.size() + ")", true);
        // Genre pages filter with equals, so their counts sum to the total; e.g. channels with
        // genres A, B, A give tabs "A (2)" and "B (1)".
        for (String genero : new ClasificarCanales().extraerGeneros(canales)) {
            ArrayList<Canal_Modelo> delGenero = new ArrayList<>();
            for (Canal_Modelo canal : canales) {
                if (canal.getGenero().equals(genero)) delGenero.add(canal);
            }
            agregarPagina(delGenero, genero + " (" + delGenero.size() + ")", false);
        }
        // Set last, so the pager reads the final page count.
        mViewPager.setAdapter(adapterPage);
    }

    private void agregarPagina(ArrayList<Canal_Modelo> canales, String titulo, boolean todos) {
        Fragment fragment = new CategoryFragment2();
        Bundle args = new Bundle();
        args.putSerializable("canales", canales);
        args.putBoolean("todos", todos);
        fragment.setArguments(args);
        adapterPage.addFragment(fragment, titulo);
    }
}
