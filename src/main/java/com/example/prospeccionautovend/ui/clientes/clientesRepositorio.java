/*
 * Holds one client row parsed from the server reply, with every value kept as a string, set once
 * in the constructor and never changed, since there are no setters.
 */
package com.example.prospeccionautovend.ui.clientes;

public class clientesRepositorio {
    private String razon, estatus, potencial, giro, idCliente, direccion, nombreFase;

    public clientesRepositorio(String nombre, String estatus, String potencial, String giro, String idCliente, String direccion, String nombreFase) {
        // The nombre argument is stored as razon and returned by getRazon. estatus must be an
        // integer string, because the adapter parses it to pick a color.
        this.razon = nombre;
        this.estatus = estatus;
        this.potencial = potencial;
        this.giro = giro;
        this.idCliente = idCliente;
        this.direccion = direccion;
        this.nombreFase = nombreFase;
    }

    public String getRazon() {
        return razon;
    }

    public String getEstatus() {
        return estatus;
    }

    public String getPotencial() {
        return potencial;
    }

    public String getGiro() {
        return giro;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getNombreFase() {
        return nombreFase;
    }
}
