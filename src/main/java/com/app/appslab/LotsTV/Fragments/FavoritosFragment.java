/*
 * A list page of favourite channels that ignores its arguments and reads the CanalDB favourites
 * table each time an adapter is built.
 */
package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterCanalFavorito;
import com.app.appslab.LotsTV.BD.CanalDB;

/**
 * The favourite channels, read from the favourites table instead of the argument.
 */
public class FavoritosFragment extends ListaFragment {

    @Override
    protected RecyclerView.Adapter crearAdapter(Bundle args) {
        return new RecyclerViewAdapterCanalFavorito(getContext(), new CanalDB(getContext()).loadFavoritos());
    }

    /**
     * Needs onCreateView to have run, since recyclerView is set there; a fresh read shows
     * favourites changed elsewhere.
     */
    public void actualizar() {
        recyclerView.setAdapter(crearAdapter(getArguments()));
    }
}
