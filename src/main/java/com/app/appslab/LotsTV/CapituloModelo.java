package com.app.appslab.LotsTV;

/**
 * A chapter of a series: a playable item like a movie, plus the season it belongs to.
 */
public class CapituloModelo extends PeliculaModelo {

    private String temporada;

    public String getTemporada() {
        return temporada;
    }

    public void setTemporada(String temporada) {
        this.temporada = temporada;
    }
}
