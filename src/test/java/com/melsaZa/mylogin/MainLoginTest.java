package com.melsaZa.mylogin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainLoginTest {
    @Test
    public void theLauncherIsMainLoginAndShowsItsFields() throws Exception {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo actividad = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
        assertEquals(MainLogin.class.getName(), actividad.activityInfo.name);

        MainLogin login = Robolectric.buildActivity(Class.forName(actividad.activityInfo.name).asSubclass(MainLogin.class)).setup().get();
        for (int id : new int[] {R.id.editIdentificacion, R.id.editUsuario, R.id.editPassWord, R.id.switch1, R.id.buttonIngreso}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
