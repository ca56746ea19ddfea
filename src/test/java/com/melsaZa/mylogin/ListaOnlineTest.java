/*
 * Checks the two live position lists, the menu's default screen and the separate Browser activity,
 * against the test server rule. It covers what a row shows, filtering as text is typed, the
 * refresh button, and the Intent a row tap sends to the map. The rule's clock is moved forward so
 * that a refresh turns reports older than 75 minutes yellow. HOY, texto and icono are
 * package-level helpers that the other test classes reuse.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ListaOnlineTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * Today's date in the same dd/MM/yyyy form the lists show, so the expected times follow the
     * day the tests run.
     */
    static final String HOY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /**
     * Reads the icon from the adapter's item rather than from a row view, so no view has to be
     * built.
     */
    static int icono(ListView lista, int posicion) {
        return ((EntidadMovil) lista.getAdapter().getItem(posicion)).getImagen();
    }

    @Test
    public void theOnlineListShowsFiltersRefreshesAndOpensTheVehicleMap() {
        // The menu opens on this list without any drawer pick, so the fragment is taken straight
        // from the content container.
        BrowserFragment online = (BrowserFragment) MenuIzquierdoActivityTest.menu().get().getSupportFragmentManager()
                .findFragmentById(R.id.content_menu_izquierdo);
        ListView lista = online.getView().findViewById(R.id.miListViewF);
        assertEquals(6, lista.getAdapter().getCount());

        // Asking the adapter for row 0's view builds it from the row layout, so each field can be
        // read as it is displayed.
        View fila = lista.getAdapter().getView(0, null, lista);
        // The shadow gives the resource id the drawable was loaded from, which is what the icon
        // comparison relies on.
        assertEquals(R.drawable.movilverde1, shadowOf(((ImageView) fila.findViewById(R.id.tvImagen)).getDrawable()).getCreatedFromResId());
        assertEquals("Camion Norte (ABCD12)", texto(fila, R.id.tvMuestra));
        assertEquals("62", texto(fila, R.id.tvVelocidad));
        assertEquals(HOY + " 11:57:00", texto(fila, R.id.tvFechaHoraGps));
        assertEquals("Ignición Encendida", texto(fila, R.id.tvIgnition));
        assertEquals("4", texto(fila, R.id.tvTemperatura));
        assertEquals("Av. Kennedy 5600, Vitacura", texto(fila, R.id.tvUbicacion));

        EditText busqueda = online.getView().findViewById(R.id.textBusqueda);
        busqueda.setText("CAMION");
        assertEquals(3, lista.getAdapter().getCount()); // Camion Norte, Camion Sur, Camioneta Reparto

        servidor.reloj.avanzaMinutos(80); // every report is now older than 75 minutes
        // After the 80-minute step the refresh reloads the data. It keeps the CAMION filter at
        // three rows and turns the first row yellow.
        online.getView().findViewById(R.id.imgView1).performClick();
        assertEquals("Posiciones Actualizadas", ShadowToast.getTextOfLatestToast());
        // The toast uses the app's own background drawable.
        assertEquals(R.drawable.toast_drawable,
                shadowOf(ShadowToast.getLatestToast().getView().getBackground()).getCreatedFromResId());
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals(R.drawable.amarillo1, icono(lista, 0));

        busqueda.setText("");
        assertEquals(6, lista.getAdapter().getCount());
        // With the filter cleared, row 1 is Camion Sur. Each of its fields reaches the map as a
        // string extra, including the icon as its resource id in decimal text.
        shadowOf(lista).performItemClick(1);
        Intent mapa = shadowOf(online.getActivity()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), mapa.getComponent().getClassName());
        Bundle extras = mapa.getExtras();
        assertEquals("Camion Sur (EFGH34)", extras.getString("muestra"));
        assertEquals("EFGH34", extras.getString("patente"));
        assertEquals("-33.5000", extras.getString("latitud"));
        assertEquals("-70.7000", extras.getString("longitud"));
        assertEquals("55", extras.getString("velocidad"));
        assertEquals("Ruta 5 Sur km 12, San Bernardo", extras.getString("ubicacion"));
        assertEquals(HOY + " 11:55:00", extras.getString("fechahora"));
        assertEquals("Ignición Encendida", extras.getString("estadoignition"));
        // Still yellow, because the clock was moved forward before the refresh.
        assertEquals(String.valueOf(R.drawable.amarillo1), extras.getString("imagen"));
    }

    @Test
    public void theBrowserScreenListsFiltersRefreshesAndOpensTheVehicleMap() {
        Browser browser = Robolectric.buildActivity(Browser.class, MenuIzquierdoActivityTest.PEPE).setup().get();
        ListView lista = browser.findViewById(R.id.miListView);
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("Camion Norte (ABCD12)", texto(lista.getAdapter().getView(0, null, lista), R.id.tvMuestra));

        ((EditText) browser.findViewById(R.id.textBusqueda)).setText("sur");
        assertEquals(1, lista.getAdapter().getCount());

        browser.findViewById(R.id.imgView1).performClick();
        // This screen's refresh toast text differs from the fragment's.
        assertEquals(" Actualizado ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(0);
        Intent mapa = shadowOf(browser).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals("EFGH34", mapa.getStringExtra("patente"));
    }

    @Test
    public void withoutTheServerBothListsSaySoAndTypingOrRefreshingDoesNotFail() {
        // With the server stopped, both screens show the no-server toast on start. Typing and
        // refreshing only have to finish without throwing, so nothing more is asserted.
        servidor.servidor.detener();
        MenuIzquierdoActivity menu = MenuIzquierdoActivityTest.menu().get();
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        ((EditText) menu.findViewById(R.id.textBusqueda)).setText("sur");
        menu.findViewById(R.id.imgView1).performClick();

        // Reset so that the Browser's toast cannot be confused with the one the menu showed.
        ShadowToast.reset();
        Browser browser = Robolectric.buildActivity(Browser.class, MenuIzquierdoActivityTest.PEPE).setup().get();
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        ((EditText) browser.findViewById(R.id.textBusqueda)).setText("sur");
        browser.findViewById(R.id.imgView1).performClick();
    }
}
