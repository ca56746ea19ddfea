/*
 * Shows one vehicle's recorded positions for a single day. onCreate reads credentials, a plate and
 * a report day from the launching intent, fetches that day's history with a blocking GET, and
 * turns each JSON element into an EntidadMovil row for an Adaptador-backed list. Typing in the
 * search box forwards lower-cased text to the adapter's street filter. Tapping a row opens
 * MapsActivity with that row's fields as string extras, and the floating button returns to the
 * previous screen. The adapter exists only after a successful download, so the search listener
 * checks it for null first.
 */
package com.melsaZa.mylogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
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

public class ListMovilesHistoricosDetalle extends AppCompatActivity {

    ListView lista;
    EditText textBusqueda;
    Adaptador adaptadorDetalleHistorico;
    /**
     * Copies of the intent extras kept as fields; in this class only the request URL below reads
     * them.
     */
    String ident1, usuario1, clave1, patente1, fechaInforme1;
    ImageView imgView;
    /**
     * Per-row scratch values, overwritten on every pass of the parsing loop.
     */
    String fechaHora;
    String estadoIgnition;
    int ignition;
    String muestraPatente;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_moviles_historicos_detalle);

        //Trae Control ListView
        lista = findViewById(R.id.miListView);
        textBusqueda = findViewById(R.id.textBusqueda);

        //Cargar ListView con datos
        Bundle extras = getIntent().getExtras();

        // Without extras no request is made, the list stays empty and adaptadorDetalleHistorico
        // stays null.
        if (extras != null)
        {
            String ident = extras.getString("ident");
            String usuario = extras.getString("usuario");
            String clave = extras.getString("clave");
            String patente = extras.getString("patente");
            String fechaInforme = extras.getString("fechainforme");

            ArrayList<EntidadMovil> listItems = new ArrayList<EntidadMovil>();
            ident1 = ident; usuario1 = usuario; clave1 = clave; patente1 = patente; fechaInforme1 = fechaInforme;

            // The day is requested as a range from 00:00:00 to 23:59:59 of fechaInforme, which,
            // unlike the other parameters, is not passed through Uri.encode.
            String url = "http://rest.tracking.example/api/MovilHistorico?pxsite=" + Uri.encode(ident1) + "&pxusuario=" + Uri.encode(usuario1) + "&pxpassword=" + Uri.encode(clave1) +"&pxpatente=" + Uri.encode(patente1) + "&pxfechaini=" + fechaInforme +" 00:00:00&pxfechafin=" +fechaInforme + " 23:59:59";
            // Turns the raw spaces left in the query, such as the one before each time, into %20
            // so the URL can be opened; Uri.encode output already has its spaces escaped.
            url = url.replace(" ", "%20");

            // permitAll lets the blocking network read below run on the main thread, where the
            // default policy would raise NetworkOnMainThreadException.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try{
                URL urltxt = new URL(url);
                HttpURLConnection conexion = (HttpURLConnection) urltxt.openConnection();
                conexion.setRequestMethod("GET");
                conexion.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String linea = "";
                // Lines are joined without separators, which is enough for the JSON parsing that
                // follows.
                while((linea = in.readLine()) != null)
                {
                    sb.append(linea);
                }
                in.close(); conexion.disconnect();

                //Convertirlos el StringBuffer a String
                String yourData = sb.toString();
                //Convertir String a JSON
                JSONArray jsonArray = new JSONArray(yourData);

                // A body that is not a JSON array ends in the JSONException branch, with no
                // adapter or click listener set up.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                    //Formateando Fecha-Hora
                    fechaHora = jsonObject.optString("fechahistorica");

                    // movilverde1 is the starting icon, and estadoIgnition is reset so a row with
                    // an unknown ignition value shows an empty state.
                    estadoIgnition = ""; int imageResourceId = R.drawable.movilverde1;

                    // Reorders a timestamp shaped yyyy-MM-dd?HH:mm:ss into dd/MM/yyyy HH:mm:ss,
                    // taking characters 11 to 18 as the time; strings shorter than 19 characters
                    // are shown as received.
                    if (fechaHora.length() >= 19) fechaHora = fechaHora.substring(8, 10) + "/" + fechaHora.substring(5, 7) + "/" + fechaHora.substring(0, 4) + " " + fechaHora.substring(11, 19);

                    int velocidad = jsonObject.optInt("velocidad");
                    // A missing ignition key yields -1, which the icon choice below treats as a
                    // separate case.
                    ignition = jsonObject.optInt("ignition", -1);

                    muestraPatente = jsonObject.optString("MuestraPatente");


                    // Stopped rows get their icon from ignition: 0 gives movilrojo1, 1 gives
                    // verde1, -1 gives rojo1, and any other value keeps movilverde1. A moving row,
                    // for example velocidad 40, always shows movilverde1.
                    if ( velocidad == 0  ){
                        if (ignition == 0) { imageResourceId = R.drawable.movilrojo1;  }
                        if (ignition == 1) { imageResourceId = R.drawable.verde1; }
                        if (ignition == -1){imageResourceId = R.drawable.rojo1;}
                    }
                    else
                    {
                        imageResourceId = R.drawable.movilverde1;
                    }


                    if (ignition == 0) { estadoIgnition = "Ignición Apagada"; }
                    if (ignition == 1) { estadoIgnition = "Ignición Encendida"; }
                    // Builds the list label as muestra followed by the plate in parentheses, both
                    // trimmed.
                    muestraPatente = jsonObject.optString("muestra").trim() +" ("+ jsonObject.optString("patente").trim() + ")";

                    // Only the first ten arguments carry data from the response; the last four are
                    // passed as empty strings.
                    EntidadMovil entidadMovil = new EntidadMovil(imageResourceId, jsonObject.optString("velocidad").trim(),
                                                                 jsonObject.optString("patente").trim(), jsonObject.optString("ubicacion").trim(),
                                                                 fechaHora, jsonObject.optString("temperatura").trim(), estadoIgnition,
                                                                 jsonObject.optString("latitud").trim(), jsonObject.optString("longitud").trim(),
                                                                 muestraPatente, "", "", "", ""
                                                                 );
                    listItems.add(entidadMovil);
                }

                //Carga ListView con el adaptador
                adaptadorDetalleHistorico = new Adaptador(this, listItems);

                lista.setAdapter(adaptadorDetalleHistorico);

                //Detecta Click
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Position i indexes listItems, the list handed to the adapter. Every value is
                    // sent as a string: MapsActivity parses latitud and longitud as floats and
                    // imagen back into the drawable id, so those must stay numeric text.
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        Intent intent = new Intent(ListMovilesHistoricosDetalle.this, MapsActivity.class);
                        Bundle datos = new Bundle();
                        datos.putString("muestra", listItems.get(i).getMuestra());
                        datos.putString("patente", listItems.get(i).getPatente());
                        datos.putString("latitud", listItems.get(i).getLatitud());
                        datos.putString("longitud", listItems.get(i).getLongitud());
                        datos.putString("velocidad", listItems.get(i).getVelocidad());
                        datos.putString("ubicacion", listItems.get(i).getUbicacion());
                        datos.putString("fechahora", listItems.get(i).getFechaHoraGps());
                        datos.putString("estadoignition", listItems.get(i).getIgnition());
                        datos.putString("imagen", Integer.toString(listItems.get(i).getImagen()));
                        intent.putExtras(datos);
                        startActivity(intent);
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            }
        }


        //INICIO Buscar datos en ListView(Calle)
        textBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every keystroke and passes the lower-cased text to getFilterCalle; it does
            // nothing while no adapter exists, for example after a missing intent or a failed
            // download.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = textBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                if (adaptadorDetalleHistorico == null) return;
                adaptadorDetalleHistorico.getFilterCalle(text);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this screen the same way the back key does.
                onBackPressed();
            }
        });
    }

}
