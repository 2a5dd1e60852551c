package com.example.prospeccionautovend;

/**
 * Scheme and host of the company's server, from the system property prospeccion.servidor (for
 * example http://127.0.0.1:41234), read each time a URL is built.
 */
public class Servidor {

    /**
     * Each call reads the property again, so the server address can change between requests
     * without restarting anything.
     */
    public static String url(String ruta) {
        return System.getProperty("prospeccion.servidor", "https://servidor.example") + ruta;
    }
}
