/*
 * Follows the history flow with Robolectric: the menu's history list, a tap that starts the date
 * screen, that screen's button that starts the report, and a tap on a report row that starts the
 * map. Robolectric only records started activities and does not launch them, so each step is built
 * by hand from the Intent the previous screen recorded. fechaDe, eligeDia and informe build on one
 * another. The tests also check which day's positions the report lists, and that each screen copes
 * with a stopped server.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class HistoricoTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    /** The vehicle's date screen, as a tap on its row in the menu's history list opens it. */
    private static FechaHistoricoMovil fechaDe(int fila) {
        ListMovilesHistoricosFragment historico = (ListMovilesHistoricosFragment) MenuIzquierdoActivityTest.elige(
                MenuIzquierdoActivityTest.menu().get(), R.id.nav_historico);
        ListView moviles = historico.getView().findViewById(R.id.miListViewHistorico);
        // Filtering on "grua" leaves one of the six rows. Clearing the text afterwards brings all
        // six back, so the row index refers to the full list.
        assertEquals(6, moviles.getAdapter().getCount());
        ((EditText) historico.getView().findViewById(R.id.editTextHistorico)).setText("grua");
        assertEquals(1, moviles.getAdapter().getCount());
        ((EditText) historico.getView().findViewById(R.id.editTextHistorico)).setText("");
        shadowOf(moviles).performItemClick(fila);
        // The tap's Intent is read from the hosting activity and replayed to build the date
        // screen.
        Intent intent = shadowOf(historico.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(FechaHistoricoMovil.class, intent).setup().get();
    }

    /** The report that the date screen's FAB opens. */
    private static ListMovilesHistoricosDetalle informe(FechaHistoricoMovil fecha) {
        // The button's recorded Intent is replayed the same way to build the report activity.
        fecha.findViewById(R.id.fabGeneraInforme).performClick();
        Intent intent = shadowOf(fecha).getNextStartedActivity();
        return Robolectric.buildActivity(ListMovilesHistoricosDetalle.class, intent).setup().get();
    }

    /** Picks a day on the calendar: the app's listener gets it as from a tap on that day. */
    private static void eligeDia(FechaHistoricoMovil fecha, LocalDate dia) {
        CalendarView calendario = fecha.findViewById(R.id.CalendarioFecha);
        // CalendarView keeps its listener inside a delegate, so both are read through reflection
        // by these field names. Calling the listener directly gives the app the same call a tap
        // would.
        Object delegado = ReflectionHelpers.getField(calendario, "mDelegate");
        CalendarView.OnDateChangeListener oyente = ReflectionHelpers.getField(delegado, "mOnDateChangeListener");
        // The listener takes a zero-based month, so a LocalDate month of 3 is passed as 2.
        oyente.onSelectedDayChange(calendario, dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
    }

    @Test
    public void theReportListsTheVehiclesPositionsOfTodayFiltersByStreetAndOpensTheMap() {
        FechaHistoricoMovil fecha = fechaDe(0);
        // The expected text holds the plate twice: the vehicle's label already ends with it, and
        // the screen adds it once more.
        assertEquals("Camion Norte (ABCD12)(ABCD12)", ((TextView) fecha.findViewById(R.id.textMovil)).getText().toString());

        ListMovilesHistoricosDetalle detalle = informe(fecha);
        ListView posiciones = detalle.findViewById(R.id.miListView);
        // With no day picked the report covers today: four positions, the first of them at 09:30
        // with the red icon.
        assertEquals(4, posiciones.getAdapter().getCount());
        EntidadMovil primera = (EntidadMovil) posiciones.getAdapter().getItem(0);
        assertEquals(ListaOnlineTest.HOY + " 09:30:00", primera.getFechaHoraGps());
        assertEquals("Camion Norte (ABCD12)", primera.getMuestra());
        assertEquals(R.drawable.movilrojo1, primera.getImagen());
        // the report has no 75-minute rule: a position of 90 minutes ago, moving, stays green
        assertEquals(R.drawable.movilverde1, ((EntidadMovil) posiciones.getAdapter().getItem(1)).getImagen());

        ((EditText) detalle.findViewById(R.id.textBusqueda)).setText("apoquindo");
        // Filtering on "apoquindo" leaves one row. Tapping it sends that position's address and
        // time to the map.
        assertEquals(1, posiciones.getAdapter().getCount());
        shadowOf(posiciones).performItemClick(0);
        Intent mapa = shadowOf(detalle).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals("Av. Apoquindo 3000, Las Condes", mapa.getStringExtra("ubicacion"));
        assertEquals(ListaOnlineTest.HOY + " 11:20:00", mapa.getStringExtra("fechahora"));

        detalle.findViewById(R.id.fab).performClick();
        // Each screen's back button only finishes its own activity.
        assertTrue(detalle.isFinishing());
        fecha.findViewById(R.id.fab).performClick();
        assertTrue(fecha.isFinishing());
    }

    @Test
    public void theChosenDayGivesThatDaysPositionsAndADayWithoutAnyGivesAnEmptyList() {
        FechaHistoricoMovil fecha = fechaDe(0);
        // The server has one position yesterday, at 11:00, and none the day before, which gives
        // the empty case.
        LocalDate ayer = LocalDate.now().minusDays(1);
        eligeDia(fecha, ayer);
        ListView posiciones = informe(fecha).findViewById(R.id.miListView);
        assertEquals(1, posiciones.getAdapter().getCount());
        // The report shows dates as dd/MM/yyyy, the same pattern that HOY uses.
        assertEquals(ayer.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 11:00:00",
                ((EntidadMovil) posiciones.getAdapter().getItem(0)).getFechaHoraGps());

        eligeDia(fecha, ayer.minusDays(1));
        assertEquals(0, ((ListView) informe(fecha).findViewById(R.id.miListView)).getAdapter().getCount());
    }

    @Test
    public void withoutTheServerTheVehiclesAndTheReportSaySoAndFilteringDoesNotFail() {
        servidor.servidor.detener();
        MenuIzquierdoActivity menu = MenuIzquierdoActivityTest.menu().get();
        // Toasts are reset after the menu has started, so the no-server toast checked next comes
        // from the history screen and not from the menu's own start.
        ShadowToast.reset();
        Fragment historico = (Fragment) MenuIzquierdoActivityTest.elige(menu, R.id.nav_historico);
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        ((EditText) historico.getView().findViewById(R.id.editTextHistorico)).setText("grua");

        ShadowToast.reset();
        // The report is built directly, with a plate and a day in the extras, because with no
        // server the earlier screens have no rows to tap.
        Intent informe = new Intent(MenuIzquierdoActivityTest.PEPE).putExtra("patente", "ABCD12").putExtra("fechainforme", "20260101");
        ListMovilesHistoricosDetalle detalle = Robolectric.buildActivity(ListMovilesHistoricosDetalle.class, informe).setup().get();
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        ((EditText) detalle.findViewById(R.id.textBusqueda)).setText("apoquindo");
    }
}
