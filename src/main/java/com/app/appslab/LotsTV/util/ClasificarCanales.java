/*
 * Three methods run the same first-seen dedupe over channel genres, movie genres and chapter
 * seasons. The section builders turn each list into tabs in that order.
 */
package com.app.appslab.LotsTV.util;

import com.app.appslab.LotsTV.Canal_Modelo;
import com.app.appslab.LotsTV.CapituloModelo;
import com.app.appslab.LotsTV.PeliculaModelo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method lists the distinct values of one field, in the order they first appear.
 */
public class ClasificarCanales {

    public List<String> extraerGeneros(ArrayList<Canal_Modelo> canales) {
        List<String> generos = new ArrayList<>();
        for (Canal_Modelo canal : canales) {
            agregar(generos, canal.getGenero());
        }
        return generos;
    }

    public List<String> extraerGenerosPeliculas(ArrayList<PeliculaModelo> peliculas) {
        List<String> generos = new ArrayList<>();
        for (PeliculaModelo pelicula : peliculas) {
            agregar(generos, pelicula.getGenero());
        }
        return generos;
    }

    /**
     * Seasons keep first-seen order, not sorted: chapters in seasons "2", "1", "2" give ["2",
     * "1"].
     */
    public List<String> extraerTemporada(ArrayList<CapituloModelo> capitulos) {
        List<String> temporadas = new ArrayList<>();
        for (CapituloModelo capitulo : capitulos) {
            agregar(temporadas, capitulo.getTemporada());
        }
        return temporadas;
    }

    /**
     * contains uses equals over the whole list, so repeats are skipped: ["A", "B", "A", "C"] gives
     * ["A", "B", "C"]; a null value is kept once too.
     */
    private void agregar(List<String> valores, String valor) {
        if (!valores.contains(valor)) {
            valores.add(valor);
        }
    }
}
