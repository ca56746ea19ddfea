/*
 * Exercises the login screen with Robolectric and the test server rule. It checks that this is the
 * launcher activity, that good credentials start the menu with the server's clave, and that bad
 * credentials or a stopped server start nothing. It also checks how the remember switch carries
 * the fields and an automatic login over to the next start. ingresa fills and submits the form in
 * one step, and siguienteInicio opens a new login screen after clearing the record of started
 * activities.
 */
package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainLoginTest {
    @Rule public ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * Builds a new login screen on each call. The switch is set before the button is clicked, so
     * the remember choice applies to this same login.
     */
    private static MainLogin ingresa(String sitio, String usuario, String password, boolean recordar) {
        MainLogin login = Robolectric.setupActivity(MainLogin.class);
        ((EditText) login.findViewById(R.id.editIdentificacion)).setText(sitio);
        ((EditText) login.findViewById(R.id.editUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.editPassWord)).setText(password);
        ((Switch) login.findViewById(R.id.switch1)).setChecked(recordar);
        login.findViewById(R.id.buttonIngreso).performClick();
        return login;
    }

    /** The next start of the login screen, with what earlier screens started forgotten. */
    private static MainLogin siguienteInicio() {
        // Clearing the application-wide record keeps an earlier login's menu Intent from being
        // read as one the new screen started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.setupActivity(MainLogin.class);
    }

    @Test
    public void theLauncherIsMainLoginAndShowsItsFields() throws Exception {
        // Resolves the launcher through the package manager, so the check covers the manifest's
        // MAIN and LAUNCHER entry and not just the class.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo actividad = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
        assertEquals(MainLogin.class.getName(), actividad.activityInfo.name);

        // The activity is then built from the resolved class name, not from the class literal.
        MainLogin login = Robolectric.buildActivity(Class.forName(actividad.activityInfo.name).asSubclass(MainLogin.class)).setup().get();
        for (int id : new int[] {R.id.editIdentificacion, R.id.editUsuario, R.id.editPassWord, R.id.switch1, R.id.buttonIngreso}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void loginWelcomesTheUserAndOpensTheMenuWithTheServersClave() {
        MainLogin login = ingresa("flota1", "pepe", "mi clave&1+#", false); // characters that a URL reserves

        assertEquals(" Bienvenido: pepe", ShadowToast.getTextOfLatestToast());
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuIzquierdoActivity.class.getName(), menu.getComponent().getClassName());
        Bundle extras = menu.getExtras();
        assertEquals("flota1", extras.getString("ident"));
        assertEquals("pepe", extras.getString("usuario"));
        // The clave passed on is the server's answer, not the typed password, and it arrives with
        // its reserved characters unescaped.
        assertEquals("Z9&X+1#%", extras.getString("clave"));
    }

    @Test
    public void wrongCredentialsOrNoServerOpenNothing() {
        MainLogin login = ingresa("flota1", "juan", "equivocada", false);
        assertEquals("   Ingreso fallido, Revise Credenciales", ShadowToast.getTextOfLatestToast());
        // No Intent was recorded, so the menu was not started.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same user and password that log in elsewhere still fail once the server is stopped.
        servidor.servidor.detener();
        login = ingresa("flota1", "juan", "secreto1", false);
        assertEquals(ServidorDePrueba.SIN_SERVIDOR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheFieldsAndLogsInAtTheNextStart() {
        ingresa("flota1", "juan", "secreto1", true);

        // The new start refills the user, the password and the switch, then logs in by itself and
        // starts the menu.
        MainLogin siguiente = siguienteInicio();
        assertEquals("juan", ((EditText) siguiente.findViewById(R.id.editUsuario)).getText().toString());
        assertEquals("secreto1", ((EditText) siguiente.findViewById(R.id.editPassWord)).getText().toString());
        assertTrue(((Switch) siguiente.findViewById(R.id.switch1)).isChecked());
        assertEquals(MenuIzquierdoActivity.class.getName(),
                shadowOf(siguiente).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutRememberMeTheFieldsAreClearedAndNothingStartsByItself() {
        // A later login with the switch off must undo the earlier remembered one.
        ingresa("flota1", "juan", "secreto1", true);
        ingresa("flota1", "juan", "secreto1", false);

        MainLogin siguiente = siguienteInicio();
        assertEquals("", ((EditText) siguiente.findViewById(R.id.editIdentificacion)).getText().toString());
        assertEquals("", ((EditText) siguiente.findViewById(R.id.editUsuario)).getText().toString());
        assertEquals("", ((EditText) siguiente.findViewById(R.id.editPassWord)).getText().toString());
        assertNull(shadowOf(siguiente).getNextStartedActivity());
    }
}
