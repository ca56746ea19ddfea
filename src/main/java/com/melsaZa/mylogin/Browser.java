/*
 * Shows the live vehicle list for the credentials in the launching intent. onCreate downloads a
 * JSON array from the MovilOnline service and turns each element into an EntidadMovil with a
 * derived icon and a readable date. It then hands the list to an Adaptador, which keeps a
 * reference to that same list object. The refresh icon (Adaptador.getRefresh, then getFilter) and
 * the search box (getFilter) rewrite that list in place, and tapping a row opens MapsActivity with
 * its fields. Without extras, or after a failed first load, adaptador stays null and both
 * listeners return early.
 */
package com.melsaZa.mylogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Browser extends AppCompatActivity {

    ListView lista;
    EditText textBusqueda;
    ImageView imgView;

    /**
     * Scratch values rewritten for each JSON element in onCreate; after the loop they hold only
     * the last element's values.
     */
    int ignition;
    String estadoIgnition;
    String fechaHora;

    /**
     * Credentials kept from the intent so the refresh icon can repeat the same request through
     * Adaptador.getRefresh.
     */
    String ident1;
    String usuario1;
    String clave1;


    /**
     * Stays null unless the first download and parse both succeed; the click and text listeners
     * check for that.
     */
    private Adaptador adaptador;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        lista=findViewById(R.id.miListView);
        textBusqueda = findViewById(R.id.textBusqueda);
        imgView = findViewById(R.id.imgView1);
        ArrayList<EntidadMovil> listItems;

        // With no extras nothing is fetched, the list view gets no adapter, and only the
        // null-guarded listeners are installed.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            String ident = bundle.getString("ident");
            String usuario = bundle.getString("usuario");
            String clave = bundle.getString("clave");
            //**************************************************************************************************************************************************************
            listItems = new ArrayList<>();
            //codigo para invocar al servicio
            String url = "http://api.flota.example/api/MovilOnline?pxsite=" + Uri.encode(ident) + "&pxusuario=" + Uri.encode(usuario) + "&pxpassword=" + Uri.encode(clave);
            ident1 = ident;
            usuario1 = usuario;
            clave1 = clave;

            //***********************************************************************************************************
            StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // permitAll lifts the default main-thread network check, so the blocking request below
            // runs directly on the UI thread during onCreate instead of failing with
            // NetworkOnMainThreadException.
            StrictMode.setThreadPolicy(policy);
            URL urlClientes = null;
            try {
                urlClientes=new URL(url);
                HttpURLConnection conn = (HttpURLConnection)urlClientes.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer stringBuffer = new StringBuffer();
                String linea;
                // Lines are joined without separators, which JSON parsing does not need.
                while((linea=rd.readLine())!=null){
                    stringBuffer.append(linea);
                }
                rd.close(); conn.disconnect();
                String cadena= stringBuffer.toString(); //<--- Resultado de la llamada al servicio
                // The response must be a top-level JSON array; anything else raises JSONException
                // and the list is never bound.
                JSONArray jsonArray= new JSONArray(cadena);
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    // optString yields an empty string for an absent key, which the length check
                    // below leaves unchanged.
                    fechaHora = jsonObject.optString("fechahoragps");
                    estadoIgnition = "";
                    int iImagen = R.drawable.movilverde1;

                    // Reorders the timestamp by fixed positions: characters 0-4 are the year, 5-7
                    // the month, 8-10 the day and 11-19 the time, so yyyy-MM-ddTHH:mm:ss...
                    // becomes dd/MM/yyyy HH:mm:ss and anything after the seconds is dropped;
                    // shorter strings are shown as received.
                    if (fechaHora.length() >= 19) fechaHora = fechaHora.substring(8,10) + "/" + fechaHora.substring(5,7) + "/" + fechaHora.substring(0,4) + " " + fechaHora.substring(11,19);

                    //************************************************************************************************************
                    // Validar tiempo de comunicacion para determinar tiempo de no reportado UMBRAL a 75 minutos no reportado
                    //************************************************************************************************************
                    int minNoComunicado=0;
                    // A missing or non-numeric value reads as 0, which stays under the 75-minute
                    // threshold.
                    minNoComunicado=jsonObject.optInt("minutosNoComunicados");
                    //************************************************************************************************************
                    // Validar Velocidad VS estado de Ignicion para colocar el icono correspondiente
                    //************************************************************************************************************
                    int iVelocidad=0;
                    // A missing speed also reads as 0, so it takes the stopped-vehicle branch
                    // below.
                    iVelocidad=jsonObject.optInt("velocidad");
                    // -1 marks an absent or non-numeric ignition field, kept apart from 0 (off)
                    // and 1 (on).
                    ignition=jsonObject.optInt("ignition", -1);
                    // Si la velocidad es igual cero y el estado Ignicion sin detectar entonces el icono será semaforo en rojo
                    if (iVelocidad==0){
                        // Only a stopped vehicle changes icon: 0 gives movilrojo1, 1 gives verde1,
                        // -1 gives rojo1; a moving vehicle, or any other ignition value, keeps
                        // movilverde1.
                        if (ignition==0){
                            iImagen = R.drawable.movilrojo1;
                        };
                        if (ignition==1){
                            iImagen = R.drawable.verde1;
                        };
                        if (ignition==-1){
                            iImagen = R.drawable.rojo1;
                        };
                    };

                    //************************************************************************************************************
                    // Descripcion fija para el estado de Iginicion
                    //************************************************************************************************************
                    if (ignition==0){ estadoIgnition = "Ignición Apagada";};
                    // Any other ignition value, including -1, leaves the description empty.
                    if (ignition==1){ estadoIgnition = "Ignición Encendida";};
                    //************************************************************************************************************
                    if (minNoComunicado>75){
                        // Checked last so it overrides every speed and ignition icon: speed 0,
                        // ignition 1 and 80 minutes ends as amarillo1, while exactly 75 minutes
                        // keeps verde1.
                        iImagen=R.drawable.amarillo1;
                    };

                    // The tenth argument is muestra followed by patente in parentheses; the last
                    // four fields are left empty here.
                    listItems.add(new EntidadMovil(iImagen,
                            jsonObject.optString("velocidad").trim(),
                            jsonObject.optString("patente").trim(),
                            jsonObject.optString("ubicacion").trim(),
                            fechaHora,
                            jsonObject.optString("temperatura").trim(),
                            estadoIgnition,
                            jsonObject.optString("latitud").trim(),
                            jsonObject.optString("longitud").trim(),
                            jsonObject.optString("muestra").trim() + " (" + jsonObject.optString("patente").trim() + ")",
                            "","","",""));
                }
                // The adapter stores this same list object, so its filtering and refreshing modify
                // listItems in place.
                adaptador = new Adaptador(this,listItems);
                lista.setAdapter(adaptador);
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i= new Intent(Browser.this,MapsActivity.class);

                        final Bundle bundle= new Bundle();
                        // position indexes the list as currently filtered, because the adapter
                        // cleared and refilled this same listItems; the icon resource id travels
                        // as a string.
                        bundle.putString("muestra",listItems.get(position).getMuestra());
                        bundle.putString("patente",listItems.get(position).getPatente());
                        bundle.putString("latitud",listItems.get(position).getLatitud());
                        bundle.putString("longitud",listItems.get(position).getLongitud());
                        bundle.putString("velocidad",listItems.get(position).getVelocidad());
                        bundle.putString("ubicacion",listItems.get(position).getUbicacion());
                        bundle.putString("fechahora", listItems.get(position).getFechaHoraGps());
                        bundle.putString("estadoignition",listItems.get(position).getIgnition());
                        bundle.putString("imagen", Integer.toString(listItems.get(position).getImagen()));

                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
            } catch (MalformedURLException e) {
                // A malformed URL is only logged; no message is shown and the list stays without
                // an adapter.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Network and parse failures show the same message and leave adaptador null.
                Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            };
        };
        //*************************************************************************************
        //*************************************************************************************
        //*************************************************************************************
        // ImageView q se utiliza como boton o icono para hacer un refresh de los datos
        // utilizados en el layout activity_browser.xml
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an adapter there is nothing to refresh and no stored result to filter.
                if (adaptador == null) return;
                // Blocks the UI thread for the whole request; on success it resets both adapter
                // lists to the fresh full set.
                adaptador.getRefresh(ident1,usuario1,clave1);
                String text = textBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                // Reapplies the current search text, since getRefresh leaves the unfiltered list
                // on screen; the lowercase text matches getFilter's comparison against lowercased
                // muestra.
                adaptador.getFilter(text);
                Toast.makeText(getApplicationContext(), " Actualizado ", Toast.LENGTH_SHORT).show();
            }
        });

        // funcionalidad y llamado a metodo getFilter desde textwatcher
        textBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s; lowercasing with the default locale matches
                // getFilter's lowercase comparison, and an empty field restores every item.
                String text = textBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                if (adaptador == null) return;
                adaptador.getFilter(text);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
