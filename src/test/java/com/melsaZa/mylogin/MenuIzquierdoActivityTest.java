/*
 * Tests the drawer menu activity that the other test classes build on. PEPE, menu and elige are
 * shared helpers: menu builds the activity from a copy of PEPE's extras, and elige picks a drawer
 * item and returns the fragment then in the content area. The tests check which screen or activity
 * each item opens, the back and options-menu exits, and the colour legend. They also check that
 * lists do not double when a fragment's view is rebuilt, and that a recreated activity keeps the
 * chosen screen.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuIzquierdoActivityTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    /** pepe's clave holds characters that a URL reserves: every screen must encode it. */
    static final Intent PEPE = new Intent().putExtra("ident", "flota1").putExtra("usuario", "pepe").putExtra("clave", "Z9&X+1#%");

    static ActivityController<MenuIzquierdoActivity> menu() {
        // A copy, so nothing done to the started Intent reaches the shared PEPE constant.
        return Robolectric.buildActivity(MenuIzquierdoActivity.class, new Intent(PEPE)).setup();
    }

    /** Picks a drawer item as a touch on it does, and returns what then fills the content. */
    static Object elige(MenuIzquierdoActivity actividad, int item) {
        NavigationView navegacion = actividad.findViewById(R.id.nav_view);
        // performIdentifierAction calls the item's listener as a tap would. Idling then runs any
        // posted fragment transaction before the content is read.
        navegacion.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return actividad.getSupportFragmentManager().findFragmentById(R.id.content_menu_izquierdo);
    }

    @Test
    public void theMenuOpensOnTheOnlineListAndEachDrawerItemOpensItsScreen() {
        MenuIzquierdoActivity actividad = menu().get();
        // With no pick, the menu starts on the online list.
        assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.content_menu_izquierdo) instanceof BrowserFragment);

        assertTrue(elige(actividad, R.id.nav_historico) instanceof ListMovilesHistoricosFragment);
        assertTrue(elige(actividad, R.id.nav_cortemotor) instanceof CortemotorFragment);
        assertTrue(elige(actividad, R.id.nav_colores) instanceof ColoresFragment);
        assertTrue(elige(actividad, R.id.nav_online) instanceof BrowserFragment);

        // nav_maponline starts an activity instead of replacing the fragment. Its Intent is read
        // and must carry all three login extras unchanged.
        elige(actividad, R.id.nav_maponline);
        Intent mapa = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MapsActivityOnline.class.getName(), mapa.getComponent().getClassName());
        assertEquals("flota1", mapa.getStringExtra("ident"));
        assertEquals("pepe", mapa.getStringExtra("usuario"));
        assertEquals("Z9&X+1#%", mapa.getStringExtra("clave"));

        assertFalse(actividad.isFinishing());
        elige(actividad, R.id.nav_salir);
        // Salir in the drawer finishes the menu.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerFirstAndSalirInTheOptionsMenuFinishes() {
        MenuIzquierdoActivity actividad = menu().get();
        DrawerLayout cajon = actividad.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is fully open before back is pressed.
        cajon.openDrawer(GravityCompat.START, false);
        // A one-element array lets the listener report the last state it saw.
        final int[] estado = {DrawerLayout.STATE_IDLE};
        cajon.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerStateChanged(int nuevo) { estado[0] = nuevo; }
        });

        // With the drawer open, back only starts closing it and does not finish the activity.
        actividad.onBackPressed();
        assertFalse(actividad.isFinishing());
        assertEquals(DrawerLayout.STATE_SETTLING, estado[0]); // the drawer slides shut (Robolectric draws no frames)

        shadowOf(Looper.getMainLooper()).idle(); // the toolbar's options menu is filled by a posted runnable
        ((Toolbar) actividad.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_salir, 0);
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void theColourLegendShowsEachStateIconWithItsMeaning() {
        ViewGroup leyenda = (ViewGroup) ((ColoresFragment) elige(menu().get(), R.id.nav_colores)).getView();
        Map<Integer, String> significados = new LinkedHashMap<>();
        // Each child of the legend's root is a row with an icon followed by its text. Meanings are
        // keyed by the icon's resource id, so row order does not matter.
        for (int i = 0; i < leyenda.getChildCount(); i++) {
            ViewGroup fila = (ViewGroup) leyenda.getChildAt(i);
            ImageView icono = (ImageView) fila.getChildAt(0);
            significados.put(shadowOf(icono.getDrawable()).getCreatedFromResId(), ((TextView) fila.getChildAt(1)).getText().toString());
        }
        assertEquals("Móvil en movimiento", significados.get(R.drawable.movilverde1));
        assertEquals("Detenido con ignición encendida", significados.get(R.drawable.verde1));
        assertEquals("Detenido con ignición apagada", significados.get(R.drawable.movilrojo1));
        assertEquals("Detenido sin estado de ignición", significados.get(R.drawable.rojo1));
        assertEquals("Más de 75 minutos sin reportar", significados.get(R.drawable.amarillo1));
    }

    @Test
    public void aScreenWhoseViewIsMadeAgainListsEachVehicleOnceAndARecreatedMenuKeepsTheChosenScreen() {
        ActivityController<MenuIzquierdoActivity> controlador = menu();
        FragmentManager fragmentos = controlador.get().getSupportFragmentManager();
        // Each pair is a drawer item and the ListView id that its screen fills.
        int[][] listas = {{R.id.nav_online, R.id.miListViewF}, {R.id.nav_cortemotor, R.id.miListViewFC}, {R.id.nav_historico, R.id.miListViewHistorico}};
        for (int[] lista : listas) {
            Fragment pantalla = (Fragment) elige(controlador.get(), lista[0]);
            // Detaching and attaching again rebuilds the fragment's view. A count of six, not
            // twelve, shows the list is not filled a second time.
            fragmentos.beginTransaction().detach(pantalla).commitNow();
            fragmentos.beginTransaction().attach(pantalla).commitNow();
            assertEquals(6, ((ListView) pantalla.getView().findViewById(lista[1])).getAdapter().getCount());
        }

        // The last pick in the loop was the history screen, and it is the one shown again after
        // recreation.
        controlador.recreate();
        assertTrue(controlador.get().getSupportFragmentManager().findFragmentById(R.id.content_menu_izquierdo) instanceof ListMovilesHistoricosFragment);
    }
}
