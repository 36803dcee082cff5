/*
 * Holds one sports event as read from the web service: team names and logos, phase, ids, a
 * reference link and the start date and time as strings. Calling getHora runs convertirFecha. That
 * method parses fecha and hora as a moment at offset -0500 and keeps it in fechaE. It then
 * replaces both strings with display forms in the device time zone. estaEnJuego compares now
 * against fechaE, so it only gives a real answer after a conversion has succeeded.
 */
package com.app.appslab.LotsTV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clase para llenar datos de cada evento que llegan del web service
 */

public class Evento {
    private String local, visitante, hora,fecha,estancia,img_local,img_visitante;
    /**
     * Parsed start instant; null until convertirFecha succeeds.
     */
    private Date fechaE;
    private String idEvento,idCanal,urlRef;

    public String getUrlRef() {
        return urlRef;
    }

    public void setUrlRef(String urlRef) {
        this.urlRef = urlRef;
    }

    public String getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    private boolean juego;




    public Evento() {
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getIdCanal() {
        return idCanal;
    }

    public void setIdCanal(String idCanal) {
        this.idCanal = idCanal;
    }

    public String getImg_local() {
        return img_local;
    }

    public void setImg_local(String img_local) {
        this.img_local = img_local;
    }

    public String getImg_visitante() {
        return img_visitante;
    }

    public void setImg_visitante(String img_visitante) {
        this.img_visitante = img_visitante;
    }

    public Evento(String local, String visitante, String hora, String estancia) {
        this.local = local;
        this.visitante = visitante;
        this.hora = hora;
        this.estancia = estancia;

    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getVisitante() {
        return visitante;
    }

    public void setVisitante(String visitante) {
        this.visitante = visitante;
    }

    /**
     * Each call converts again, so fecha and hora hold display text afterwards and fechaE is
     * filled in.
     */
    public String getHora() {
        convertirFecha();
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getEstancia() {
        return estancia;
    }

    public void setEstancia(String estancia) {
        this.estancia = estancia;
    }

    public void convertirFecha(){
        try {


            // The date and time are read as UTC-5. For example, hora 20:00:00 shows as 20:00 on a
            // device at UTC-5 and as 21:00 at UTC-4. Because the offset is inside the string, the
            // formatter's time zone does not change the parsed instant.
            String myDate = fecha + " "+hora+"-0500";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            format.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat format2;
            fechaE = format.parse(myDate);


            //Formatea el dia como EEE, MMM d
            format2 = new SimpleDateFormat("EEE, MMM d");
            String fechaFormateada = format2.format(fechaE);
            System.out.println("La fecha es: " + fechaFormateada);
            fecha = fechaFormateada;


            //Formatea el tiempo como HH:mm
            format2 = new SimpleDateFormat("HH:mm");
            String horaFormateada = format2.format(fechaE);
            System.out.println("La nueva hora es: " + horaFormateada);
            hora = horaFormateada;

        }catch (ParseException e){
            // On a parse failure, fechaE, fecha and hora keep their earlier values and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the start time has been reached. If fechaE is still null, before throws,
     * the catch swallows it and the result is false.
     */
    public boolean estaEnJuego(){
        try {

            Date horaActual = new Date();
            if (horaActual.before(fechaE))
                return false;
            else
                return true;
        }catch (Exception e){
        }


        return false;
    }


}
