/*
 * Holds one vehicle row built by CortemotorFragment from a JSON element and read by the list and
 * the command dialogs. Every value is set once in the constructor and exposed only through
 * getters, and all of them except the icon are kept as strings.
 */
package com.melsaZa.mylogin;

public class EntidadMovil {
    /**
     * Drawable resource id that the fragment chooses from speed, ignition and minutes without
     * contact.
     */
    private int imagen;
    private String velocidad;
    private String patente;
    private String ubicacion;
    private String fechaHoraGps;
    private String temperatura;
    /**
     * Holds the text label chosen by the fragment, not the raw 0 or 1, and may be empty.
     */
    private String ignition;
    private String latitud;
    private String longitud;
    private String muestra;
    private String idusuario;
    private String idmovil;
    /**
     * The on and off command ids are sent as pxidcomando when the matching engine button is
     * confirmed.
     */
    private String cortemotoronidcomandogps;
    private String cortemotoroffidcomandogps;

    /**
     * All fourteen parameters are positional, and thirteen of them are strings, so the caller's
     * argument order must match this list exactly.
     */
    public EntidadMovil(int imagen, String velocidad, String patente, String ubicacion, String fechaHoraGps, String temperatura, String ignition, String latitud, String longitud, String muestra, String idusuario, String idmovil, String cortemotoronidcomandogps, String cortemotoroffidcomandogps) {
        this.imagen = imagen;
        this.velocidad = velocidad;
        this.patente = patente;
        this.ubicacion = ubicacion;
        this.fechaHoraGps = fechaHoraGps;
        this.temperatura = temperatura;
        this.ignition = ignition;
        this.latitud = latitud;
        this.longitud = longitud;
        this.muestra = muestra;
        this.idusuario = idusuario;
        this.idmovil = idmovil;
        this.cortemotoronidcomandogps = cortemotoronidcomandogps;
        this.cortemotoroffidcomandogps = cortemotoroffidcomandogps;
    }

    public int getImagen() {
        return imagen;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public String getPatente() {
        return patente;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public String getFechaHoraGps() {
        return fechaHoraGps;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getMuestra() {
        return muestra;
    }

    public String getIdusuario() {
        return idusuario;
    }

    public String getIdmovil() {
        return idmovil;
    }

    public String getCortemotoronidcomandogps() {
        return cortemotoronidcomandogps;
    }

    public String getCortemotoroffidcomandogps() {
        return cortemotoroffidcomandogps;
    }
}
