/*
 * A series page laid out as a three-column grid; the series arrive as PeliculaModelo items in the
 * "canales" argument.
 */
package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterSerie;
import com.app.appslab.LotsTV.PeliculaModelo;

import java.util.List;

public class SerieFragment extends ListaFragment {

    @Override
    protected int columnas() {
        // Same width as the movie grid; returning 1 would switch ListaFragment to a
        // LinearLayoutManager list.
        return 3;
    }

    @Override
    protected RecyclerView.Adapter crearAdapter(Bundle args) {
        return new RecyclerViewAdapterSerie(getContext(), (List<PeliculaModelo>) args.getSerializable("canales"));
    }
}
