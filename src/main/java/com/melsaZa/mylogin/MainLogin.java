/*
 * Signs a user in against the tracking service and hands the session to MenuIzquierdoActivity.
 * onCreate restores the site, user, password and switch state from the activity's private
 * preferences, and when the switch was saved on it logs in at once without a tap. The button saves
 * or wipes those preferences according to the switch and then calls ingresoApp. ingresoApp sends
 * the three fields in a blocking GET, treats a non-empty JSON array as success, and starts the
 * menu with the typed ident plus the usuario and clave returned by the server.
 */
package com.melsaZa.mylogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLogin extends AppCompatActivity {
    Button btnIngreso;
    EditText textIdent, textUsuario, textPassWord;
    /**
     * When checked, the credentials are remembered and used for an automatic login on the next
     * start.
     */
    Switch simpleSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        boolean estadoTrueFalseSwitchAutentico = false;

        //Asigna los controles
        getSharedPreferences("ArchivoFLP", Context.MODE_PRIVATE);
        btnIngreso = findViewById(R.id.buttonIngreso);
        textIdent = findViewById(R.id.editIdentificacion);
        textUsuario = findViewById(R.id.editUsuario);
        textPassWord = findViewById(R.id.editPassWord);
        simpleSwitch = findViewById(R.id.switch1);

        // obtenemos una referencia al fichero de preferencias
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        // recuperamos los datos del fichero, y si no hay ninguno guardado usaremos el valor por
        // defecto que es una cadena vacía ""
        textIdent.setText(prefs.getString("Ident", ""));
        textUsuario.setText(prefs.getString("Usuario", ""));
        textPassWord.setText(prefs.getString("PassWord", ""));
        simpleSwitch.setChecked(prefs.getBoolean("Switch", false));

        if (simpleSwitch.isChecked()) { estadoTrueFalseSwitchAutentico = true; }
        // With the switch off only user and password are blanked; the site identifier stays filled
        // in.
        if (!simpleSwitch.isChecked()) { textUsuario.setText(""); textPassWord.setText(""); }

        // Automatic login runs the network request inside onCreate, before the button listener is
        // even set.
        if ( estadoTrueFalseSwitchAutentico == true ) { ingresoApp(); }

        btnIngreso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Obtenemos una referencia al fichero de preferencias y modo de escritura en el fichero
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // almacenamos los datos en las prefernecias, si hay alguno previo será sobrescrito
                if (simpleSwitch.isChecked()) {
                    editor.putString("Ident", textIdent.getText().toString());
                    editor.putString("Usuario", textUsuario.getText().toString());
                    editor.putString("PassWord", textPassWord.getText().toString());
                    editor.putBoolean("Switch", true);
                    editor.commit(); //confirma el cambio de datos
                }

                if (!simpleSwitch.isChecked()) {
                    editor.putString("Ident", "");
                    editor.putString("Usuario", "");
                    editor.putString("PassWord", "");
                    editor.putBoolean("Switch", false);
                    editor.commit(); //confirma el cambio de datos
                }

                ingresoApp();
            }
        });
    }

    /**
     * The URL is built from the fields first, because the next step may clear them; reversing the
     * order would send empty credentials.
     */
    protected void ingresoApp(){
        //Creación del URL
        String URL = "http://rest.tracking.example/api/login?pxsite=" + Uri.encode(textIdent.getText().toString()) + "&pxusuario=" + Uri.encode(textUsuario.getText().toString()) + "&pxpassword=" + Uri.encode(textPassWord.getText().toString());

        // When credentials are not remembered, user and password are emptied before the reply
        // arrives, so a failed login needs them typed again.
        if (!simpleSwitch.isChecked()) { textUsuario.setText(""); textPassWord.setText(""); }

        //Evitar el error NetworkOnMainThreadException
        StrictMode.ThreadPolicy politica = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(politica);
        HttpURLConnection conexion;
        BufferedReader reader;

        try {
            //Iniciar la conexion por medio de GET y recibir respuesta
            URL url = new URL(URL);
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("GET");
            conexion.connect();
            conexion.getResponseCode();

            reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String linea = "";
            while((linea = reader.readLine()) != null)
            {
                sb.append(linea);
            }
            reader.close(); conexion.disconnect();

            //Convertirlos el StringBuffer a String
            String yourData = sb.toString();
            //Convertir String a JSON
            JSONArray jsonArray = new JSONArray(yourData);

            // An empty array is taken as rejected credentials; network or parse problems reach the
            // catch blocks instead.
            if (jsonArray.length() == 0)
            { Toast.makeText(getApplicationContext(), "   Ingreso fallido, Revise Credenciales", Toast.LENGTH_SHORT).show(); }

            if (jsonArray.length() > 0)
            {
                // Only the first element is read. Its usuario and clave are forwarded instead of
                // the typed values, while ident comes from the field.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Toast.makeText(getApplicationContext()," Bienvenido: " + jsonObject.optString("usuario"), Toast.LENGTH_LONG).show();
                Intent menup = new Intent(this, MenuIzquierdoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ident", textIdent.getText().toString());
                bundle.putString("usuario", jsonObject.optString("usuario"));
                bundle.putString("clave", jsonObject.optString("clave"));
                menup.putExtras(bundle);
                startActivity(menup);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Network failures and unparseable JSON share one toast, while a malformed URL is only
            // logged.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
        }
    }

}
