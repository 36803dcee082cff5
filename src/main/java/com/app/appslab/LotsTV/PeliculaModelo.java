/*
 * Carries one movie or series parsed from a web service, with plain getters and setters.
 * CapituloModelo extends it with a season, and lists of it travel in Bundle arguments to the grid
 * fragments.
 */
package com.app.appslab.LotsTV;

import java.io.Serializable;

/**
 * A movie or a series as the web services return it. It travels in Bundles, so it is
 * Serializable.
 */
public class PeliculaModelo implements Serializable {

    /**
     * genero is the text the movie section groups tabs by with equals; link holds the playable
     * address, filled from the "uri" key in the movie section.
     */
    private String nombre, img, genero, sinopsis, id, link;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
