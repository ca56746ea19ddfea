/*
 * Drives the engine cut screen, reached through the drawer menu, with Robolectric against the test
 * server rule. A tap on a row opens a dialog with cut, start and cancel buttons, and cut or start
 * then asks for a confirmation before anything is sent. The helper abre must run before envia,
 * because envia works on the list that abre last stored. Each test checks the toast that is shown
 * and, through the rule's server, which commands actually arrived, including the case where the
 * server has been stopped.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import servidor.ServidorSeguimiento.Comando;

@RunWith(RobolectricTestRunner.class)
public class CortemotorTest {
    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method; the tests
     * reach the server and stop it through this field.
     */
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    private CortemotorFragment corte;
    private ListView lista;

    /**
     * Opens a new menu activity and switches to the engine cut screen. Both fields are replaced,
     * so calling this again, as the no-server test does, leaves the earlier screen behind.
     */
    private void abre() {
        corte = (CortemotorFragment) MenuIzquierdoActivityTest.elige(MenuIzquierdoActivityTest.menu().get(), R.id.nav_cortemotor);
        lista = corte.getView().findViewById(R.id.miListViewFC);
    }

    /** Taps the row, then the dialog's button, and answers the confirmation (if any) with its button. */
    private void envia(int fila, int boton, int respuesta) {
        shadowOf(lista).performItemClick(fila);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.findViewById(boton).performClick();
        // An answer of 0 means the button closes the dialog with no confirmation, as cancel does.
        // Otherwise the latest dialog is now the confirmation, and its positive or negative button
        // decides.
        if (respuesta != 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(respuesta).performClick();
        }
        // Runs what the taps posted to the main looper, so the send's toast is shown before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineCutAndStartSendTheChosenVehiclesCommandsAlsoAfterARefresh() {
        abre();
        assertEquals(6, lista.getAdapter().getCount());
        ((EditText) corte.getView().findViewById(R.id.textBusquedaC)).setText("Sur");
        // Filtering on "Sur" leaves one of the six rows, so every later tap on row 0 picks Camion
        // Sur.
        assertEquals(1, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(0);
        TextView texto = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_dialog);
        assertEquals("Envia comando a: Camion Sur (EFGH34)", texto.getText().toString());
        // This first dialog is only read for its text and is closed unused; envia taps the row
        // again to get a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        envia(0, R.id.btnApaga, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Apagado de motor enviado a: Camion Sur (EFGH34)", ShadowToast.getTextOfLatestToast());

        // The refresh image reloads the list; a count of one afterwards shows the typed filter
        // still holds after the reload.
        corte.getView().findViewById(R.id.imgView1C).performClick();
        assertEquals(" Actualizado ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lista.getAdapter().getCount());
        envia(0, R.id.btnEnciende, AlertDialog.BUTTON_POSITIVE);

        List<Comando> comandos = servidor.servidor.comandos();
        // Both confirmed sends arrived, in order: the cut as command 504 and then the start as
        // 503, each for user 10 and vehicle 102. This shows the refresh kept the chosen vehicle.
        assertEquals(2, comandos.size());
        assertEquals("10 102 504", comandos.get(0).idusuario + " " + comandos.get(0).idmovil + " " + comandos.get(0).idcomando);
        assertEquals("10 102 503", comandos.get(1).idusuario + " " + comandos.get(1).idmovil + " " + comandos.get(1).idcomando);
    }

    @Test
    public void cancellingSendsNothing() {
        abre();
        // Cancel shows its toast with no confirmation, so the answer is 0; the next two rows are
        // declined at the confirmation instead.
        envia(0, R.id.btnCancela, 0);
        assertEquals("Operacion cancelada para: Camion Norte (ABCD12)", ShadowToast.getTextOfLatestToast());
        envia(1, R.id.btnApaga, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Operacion cancelada para: Camion Sur (EFGH34)", ShadowToast.getTextOfLatestToast());
        envia(2, R.id.btnEnciende, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Operacion cancelada para: Furgon Centro (IJKL56)", ShadowToast.getTextOfLatestToast());
        // None of the three cancel paths reached the server.
        assertTrue(servidor.servidor.comandos().isEmpty());
    }

    @Test
    public void withoutTheServerTheCommandsAndTheListSaySoAndTypingOrRefreshingDoesNotFail() {
        abre();
        // From here the server is stopped, so confirmed sends end in an error toast naming the
        // vehicle.
        servidor.servidor.detener();
        envia(1, R.id.btnApaga, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Error al enviar comando a: Camion Sur (EFGH34)", ShadowToast.getTextOfLatestToast());
        envia(2, R.id.btnEnciende, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Error al enviar comando a: Furgon Centro (IJKL56)", ShadowToast.getTextOfLatestToast());

        // A new screen loads its list while the server is down, so it shows the rule's no-server
        // message. Typing a filter and refreshing then only have to finish without throwing, which
        // is all these last lines check.
        abre();
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        ((EditText) corte.getView().findViewById(R.id.textBusquedaC)).setText("sur");
        corte.getView().findViewById(R.id.imgView1C).performClick();
    }
}
