package com.melsaZa.mylogin;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import servidor.ServidorSeguimiento;

/**
 * Starts the tracking server stand-in on a free port for each test, with its clock at noon today (so that
 * today's history is always there), and points the app's HTTP at it through the JVM's proxy properties.
 */
public class ServidorDePrueba extends ExternalResource {
    /** A clock that stands still until a test moves it. */
    static class Reloj extends Clock {
        Instant ahora = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant();

        @Override public ZoneId getZone() { return ZoneId.systemDefault(); }
        @Override public Clock withZone(ZoneId zona) { return this; }
        @Override public Instant instant() { return ahora; }
        void avanzaMinutos(long minutos) { ahora = ahora.plusSeconds(60 * minutos); }
    }

    /** What a screen says when the server can't be reached. */
    static final String SIN_SERVIDOR = "Error de comunicación con el servidor";

    final Reloj reloj = new Reloj();
    private final String datos;
    ServidorSeguimiento servidor;

    ServidorDePrueba() { this("stubs/servidor/datos.txt"); }

    ServidorDePrueba(String datos) { this.datos = datos; }

    @Override
    protected void before() throws Throwable {
        servidor = new ServidorSeguimiento(Paths.get(datos), reloj);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(servidor.iniciar(0)));
    }

    @Override
    protected void after() {
        servidor.detener();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
