package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterCanal;
import com.app.appslab.LotsTV.Canal_Modelo;

import java.util.List;

/**
 * A page of channels. The argument "todos" marks the page with every channel.
 */
public class CategoryFragment2 extends ListaFragment {

    private static boolean esTodos;

    /**
     * True while the page in use is the one with every channel.
     */
    public static boolean isEsTodos() {
        return esTodos;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            esTodos = getArguments().getBoolean("todos");
        }
    }

    @Override
    protected RecyclerView.Adapter crearAdapter(Bundle args) {
        return new RecyclerViewAdapterCanal(getContext(), (List<Canal_Modelo>) args.getSerializable("canales"));
    }

    /**
     * Builds the adapter again, so the favourite stars are read again from the table.
     */
    public void llenarFragment() {
        recyclerView.setAdapter(crearAdapter(getArguments()));
    }
}
