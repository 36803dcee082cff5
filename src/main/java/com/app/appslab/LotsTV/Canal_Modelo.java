package com.app.appslab.LotsTV;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A TV channel or radio station as the web services return it. It travels in Bundles, so it is
 * Serializable.
 */
public class Canal_Modelo implements Serializable {

    private String nombre, link, img, genero, idGenero, id;
    private ArrayList<String> linksCanal = new ArrayList<>();

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getIdGenero() {
        return idGenero;
    }

    public void setIdGenero(String idGenero) {
        this.idGenero = idGenero;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getLinksCanal() {
        return linksCanal;
    }

    public void setLinksCanal(ArrayList<String> linksCanal) {
        this.linksCanal = linksCanal;
    }

    /**
     * Joins the link and its name with "¿", as TvPlayer splits them.
     */
    public void agregarLinkCanal(String link, String nombre) {
        linksCanal.add(link + "¿" + nombre);
    }
}
