package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


/**
 * A page of a ViewPager: a RecyclerView over the list in the argument "canales", as a list or, for
 * covers, as a grid.
 */
public abstract class ListaFragment extends Fragment {

    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(columnas() > 1
                ? new GridLayoutManager(getContext(), columnas()) : new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(crearAdapter(getArguments()));
        return recyclerView;
    }

    protected int columnas() {
        return 1;
    }

    protected abstract RecyclerView.Adapter crearAdapter(Bundle args);
}
