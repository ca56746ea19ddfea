package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The icon rules at their boundaries (src/test/resources/reglas.txt), on every screen that applies them. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba("src/test/resources/reglas.txt");

    static final Intent ANA = new Intent().putExtra("ident", "reglas").putExtra("usuario", "ana").putExtra("clave", "C1");

    /** Each row's icon and ignition text, by plate. */
    static Map<String, String> filas(ListView lista) {
        Map<String, String> filas = new HashMap<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            EntidadMovil movil = (EntidadMovil) lista.getAdapter().getItem(i);
            filas.put(movil.getPatente(), movil.getImagen() + " " + movil.getIgnition());
        }
        return filas;
    }

    static void reglasDeIconos(ListView lista) {
        Map<String, String> filas = filas(lista);
        assertEquals(11, filas.size());
        assertEquals(R.drawable.verde1 + " Ignición Encendida", filas.get("R75")); // stopped, 75 minutes is not yet stale
        assertEquals(R.drawable.amarillo1 + " Ignición Encendida", filas.get("R76")); // moving, but 76 minutes silent
        assertEquals(R.drawable.movilverde1 + " Ignición Apagada", filas.get("R0")); // moving whatever the ignition
        assertEquals(R.drawable.movilrojo1 + " Ignición Apagada", filas.get("ROFF"));
        assertEquals(R.drawable.rojo1 + " ", filas.get("RUNK"));
        assertEquals(R.drawable.rojo1 + " ", filas.get("RVACIO")); // a report without speed or ignition: stopped, ignition unknown
    }

    @Test
    public void everyVehicleListAppliesTheIconAndIgnitionRules() {
        MenuIzquierdoActivity menu = Robolectric.buildActivity(MenuIzquierdoActivity.class, ANA).setup().get();
        ListView online = menu.findViewById(R.id.miListViewF);
        reglasDeIconos(online);
        menu.findViewById(R.id.imgView1).performClick(); // the refreshed rows come from Adaptador.getRefresh
        reglasDeIconos(online);
        reglasDeIconos(((Fragment) MenuIzquierdoActivityTest.elige(menu, R.id.nav_cortemotor)).getView().findViewById(R.id.miListViewFC));
        reglasDeIconos(((Fragment) MenuIzquierdoActivityTest.elige(menu, R.id.nav_historico)).getView().findViewById(R.id.miListViewHistorico));

        reglasDeIconos(Robolectric.buildActivity(Browser.class, ANA).setup().get().findViewById(R.id.miListView));
    }

    @Test
    public void theFleetMapShowsTheHeadingArrowWhileMovingAndTheStateIconsOtherwise() {
        Map<String, Integer> iconos = MapasTest.iconos(MapasTest.mapa(
                Robolectric.buildActivity(MapsActivityOnline.class, ANA).setup().get()));
        assertEquals(R.drawable.puntero0360, (int) iconos.get("R0"));
        assertEquals(R.drawable.puntero350, (int) iconos.get("R10"));
        assertEquals(R.drawable.puntero340, (int) iconos.get("R11"));
        assertEquals(R.drawable.puntero180, (int) iconos.get("R180"));
        assertEquals(R.drawable.puntero170, (int) iconos.get("R181"));
        assertEquals(R.drawable.puntero0360, (int) iconos.get("R351"));
        assertEquals(R.drawable.verde1, (int) iconos.get("R75"));
        assertEquals(R.drawable.amarillo1, (int) iconos.get("R76"));
        assertEquals(R.drawable.movilrojo1, (int) iconos.get("ROFF"));
        assertEquals(R.drawable.rojo1, (int) iconos.get("RUNK"));
        assertEquals(R.drawable.rojo1, (int) iconos.get("RVACIO"));
    }
}
