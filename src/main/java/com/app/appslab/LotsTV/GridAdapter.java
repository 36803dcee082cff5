/*
 * Backs a grid of channels. Each cell inflates item_pelicula and fetches the channel's picture
 * with a Volley ImageRequest on the adapter's own queue. setFilter swaps in a new list and redraws
 * the grid.
 */
package com.app.appslab.LotsTV;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    Context c;
    /**
     * Replaced, not mutated, by setFilter; getCount and getView read whichever list is current.
     */
    List<Canal_Modelo> canales;
    ImageView imageView;
    RequestQueue request;

    public GridAdapter(Context c, List<Canal_Modelo> canales) {
        this.c = c;
        this.canales = canales;
        request = Volley.newRequestQueue(c);
    }

    @Override
    public int getCount() {
        return canales.size();
    }

    @Override
    public Object getItem(int i) {
        return canales.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids change when the list is filtered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null){
            // Inflated without a parent, and only when no recycled view is offered.
            view = ((LayoutInflater)c.getSystemService(c.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_pelicula,null);
        }
        imageView = (ImageView) view.findViewById(R.id.img_pelicula);
        // la respuesta llega despues; se guarda la vista de esta fila
        final ImageView imagen = imageView;

        final String url = "http://media.example/img/"+canales.get(i).getImg();
        // The row remembers the image it shows now, so a late reply for an earlier channel is
        // dropped once the row is recycled.
        imagen.setTag(url);

        // Zero max width and height ask Volley for the full-size bitmap. Failures are ignored and
        // leave whatever the cell showed before.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (url.equals(imagen.getTag())) imagen.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE,null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Every getView call sends a fresh request, including for recycled rows.
        request.add(imageRequest);

        return view;
    }

    public void setFilter(List<Canal_Modelo> list){
        // Copies the given list, so later changes to the caller's list do not affect the grid
        // until setFilter is called again.
        canales = new ArrayList<>();
        canales.addAll(list);
        notifyDataSetChanged();
    }
}
