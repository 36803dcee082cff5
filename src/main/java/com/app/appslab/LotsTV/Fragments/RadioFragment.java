/*
 * A one-column list of radio stations, read as Canal_Modelo items from the "canales" argument and
 * shown by the radio row adapter.
 */
package com.app.appslab.LotsTV.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.app.appslab.LotsTV.Adapters.RecyclerViewAdapterRadio;
import com.app.appslab.LotsTV.Canal_Modelo;

import java.util.List;

public class RadioFragment extends ListaFragment {

    @Override
    protected RecyclerView.Adapter crearAdapter(Bundle args) {
        return new RecyclerViewAdapterRadio(getContext(), (List<Canal_Modelo>) args.getSerializable("canales"));
    }
}
