/*
 * A one-column list page of chapters, read from the "canales" argument, which must hold a
 * serialized List of CapituloModelo.
 */
package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterCapitulo;
import com.app.appslab.LotsTV.CapituloModelo;

import java.util.List;

public class CapituloFragment extends ListaFragment {

    @Override
    protected RecyclerView.Adapter crearAdapter(Bundle args) {
        // The cast is unchecked, so the element type is not verified here.
        return new RecyclerViewAdapterCapitulo(getContext(), (List<CapituloModelo>) args.getSerializable("canales"));
    }
}
