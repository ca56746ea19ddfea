/*
 * Tests the two map screens with Robolectric and the test server rule: the single-vehicle map
 * opened from a list row, and the fleet map opened from the drawer. mapa waits for the map
 * fragment's asynchronous callback by idling the main looper. iconos keys each marker's icon by
 * its title, the plate, so the fleet test can check one icon per vehicle state. The tests cover
 * markers, info window text, the camera, the map type buttons, a reload after the clock moves on,
 * and taps made before the map is ready.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapasTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    static GoogleMap mapa(FragmentActivity actividad) {
        // A one-element array lets the lambda hand the map out; it stays null until the looper
        // runs the callback.
        final GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    /** Each marker's icon, by its title (the plate). */
    static Map<String, Integer> iconos(GoogleMap mapa) {
        Map<String, Integer> iconos = new HashMap<>();
        for (Marker marcador : mapa.getMarkers()) {
            // A repeated title would overwrite an earlier entry, so the size checks rely on the
            // plates being distinct.
            iconos.put(marcador.getTitle(), marcador.getIcon().getResourceId());
        }
        return iconos;
    }

    /** The fleet map as the menu's nav_maponline opens it. */
    static MapsActivityOnline mapaOnline() {
        MenuIzquierdoActivity menu = MenuIzquierdoActivityTest.menu().get();
        MenuIzquierdoActivityTest.elige(menu, R.id.nav_maponline);
        // Replays the Intent the menu recorded for the fleet map.
        return Robolectric.buildActivity(MapsActivityOnline.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTappedRowShowsItsVehicleOnTheMapWithItsInfoWindow() {
        // Built with juan's extras rather than PEPE.
        Intent intent = new Intent().putExtra("ident", "flota1").putExtra("usuario", "juan").putExtra("clave", "K7F3A9");
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        // Row 2 is Furgon Centro, stopped with the ignition off, which gives the red icon checked
        // below.
        shadowOf((ListView) browser.findViewById(R.id.miListView)).performItemClick(2);
        MapsActivity actividad = Robolectric.buildActivity(MapsActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        GoogleMap mapa = mapa(actividad);

        List<Marker> marcadores = mapa.getMarkers();
        assertEquals(1, marcadores.size());
        Marker marcador = marcadores.get(0);
        assertEquals("IJKL56", marcador.getTitle());
        // The snippet joins five labelled lines with newlines.
        String snippet = "Móvil: Furgon Centro (IJKL56)\nVelocidad: 0 Km/h\nUbicación: Av. Matta 800, Santiago\nMotor: Ignición Apagada\nFecha: "
                + ListaOnlineTest.HOY + " 11:50:00";
        assertEquals(snippet, marcador.getSnippet());
        assertEquals(R.drawable.movilrojo1, marcador.getIcon().getResourceId());
        CameraPosition camara = mapa.getCameraPosition();
        // The camera centres on the vehicle at zoom 16, within 1e-4 degrees.
        assertEquals(-33.456, camara.target.latitude, 1e-4);
        assertEquals(-70.648, camara.target.longitude, 1e-4);
        assertEquals(16.0f, camara.zoom, 0);

        actividad.findViewById(R.id.btnSatelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapa.getMapType());
        actividad.findViewById(R.id.btnMapa).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());

        // Showing the info window fills the activity's title and snippet views with the marker's
        // texts.
        marcador.showInfoWindow();
        assertEquals("IJKL56", ((TextView) actividad.findViewById(R.id.title)).getText().toString());
        assertEquals(snippet, ((TextView) actividad.findViewById(R.id.snippet)).getText().toString());

        actividad.findViewById(R.id.btnLista).performClick();
        // The list button finishes the map activity.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void theFleetMapMarksEveryVehicleByItsStateAndReloads() {
        MapsActivityOnline actividad = mapaOnline();
        GoogleMap mapa = mapa(actividad);

        Map<String, Integer> iconos = iconos(mapa);
        assertEquals(6, iconos.size());
        assertEquals(R.drawable.puntero310, (int) iconos.get("ABCD12")); // moving at 45 degrees
        assertEquals(R.drawable.puntero160, (int) iconos.get("EFGH34")); // moving at 200 degrees
        // The stopped icons match the colour legend: red vehicle for ignition off, green for
        // ignition on, red for no ignition state, and yellow for more than 75 minutes without a
        // report.
        assertEquals(R.drawable.movilrojo1, (int) iconos.get("IJKL56"));
        assertEquals(R.drawable.verde1, (int) iconos.get("MNOP78"));
        assertEquals(R.drawable.rojo1, (int) iconos.get("QRST90"));
        assertEquals(R.drawable.amarillo1, (int) iconos.get("UVWX11"));
        // The fleet view centres on these coordinates at zoom 5, not on any one vehicle, checked
        // to 1e-9.
        CameraPosition camara = mapa.getCameraPosition();
        assertEquals(-33.449598, camara.target.latitude, 1e-9);
        assertEquals(-70.663339, camara.target.longitude, 1e-9);
        assertEquals(5.0f, camara.zoom, 0);

        servidor.reloj.avanzaMinutos(80);
        actividad.findViewById(R.id.btnActualiza).performClick();
        iconos = iconos(mapa);
        // Six markers after the reload, not twelve, shows the reload does not add to the old
        // markers. The moving vehicle has turned yellow because of the 80-minute step.
        assertEquals(6, mapa.getMarkers().size());
        assertEquals(R.drawable.amarillo1, (int) iconos.get("ABCD12"));
    }

    @Test
    public void theFleetMapsButtonsTappedBeforeTheMapIsReadyDoNothing() {
        // Only create runs here, so the map callback has not arrived when the buttons are tapped;
        // after start and resume the map still gets all six markers.
        ActivityController<MapsActivityOnline> controlador = Robolectric.buildActivity(MapsActivityOnline.class, MenuIzquierdoActivityTest.PEPE).create();
        for (int boton : new int[] {R.id.btnActualiza, R.id.btnSatelite, R.id.btnMapa}) {
            controlador.get().findViewById(boton).performClick();
        }
        assertEquals(6, mapa(controlador.start().resume().get()).getMarkers().size());
    }
}
