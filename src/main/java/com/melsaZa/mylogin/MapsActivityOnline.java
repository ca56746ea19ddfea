/*
 * Shows vehicle positions from a web service as markers on a Google map. onCreate requests the map
 * asynchronously and wires four buttons, and onMapReady stores the map, configures it and calls
 * CargaDatos. CargaDatos reads the ident, usuario and clave extras, fetches a JSON array and adds
 * one marker per element, choosing each icon from speed, ignition, heading and minutes without
 * communicating. The mMap field is the shared state: each handler and CargaDatos return early
 * while it is null, so nothing loads before onMapReady, and the refresh button repeats the whole
 * load.
 */
package com.melsaZa.mylogin;

import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivityOnline extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so every use of it is guarded by a null check.
     */
    private GoogleMap mMap;
    private Button mTypeBtnMapa, mTypeBtnSatelite, mBtnActualiza, mBtnLista;
    /**
     * marker first holds the camera target and is then reassigned for each vehicle; these
     * per-vehicle fields keep only the last processed element's values after a load.
     */
    LatLng marker;
    MarkerOptions options;
    String fechaHora, estadoIgnition;
    String title, snippet,muestraPatente, clave1, ident1, usuario1;
    int ignition, grados;
    Double latitud, longitud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_online);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later with the map, which is why mMap cannot be used yet at this
        // point.
        mapFragment.getMapAsync(this);

        mTypeBtnMapa = findViewById(R.id.btnMapa);
        mTypeBtnSatelite = findViewById(R.id.btnSatelite);
        mBtnActualiza = findViewById(R.id.btnActualiza);
        mBtnLista = findViewById(R.id.btnLista);

        mTypeBtnSatelite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons can be clicked before the map is delivered, and ignoring the click
                // then avoids a NullPointerException.
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        mTypeBtnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        mBtnActualiza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads everything; CargaDatos clears the map first, so markers are replaced
                // rather than duplicated.
                CargaDatos();
            }
        });

        mBtnLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen the same way the back key does, returning to the activity
                // that started it.
                onBackPressed();
            }
        });
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the map is configured, the vehicle markers are loaded and the camera is moved.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setIndoorLevelPickerEnabled(true);
        mMap.setInfoWindowAdapter(new InfoWindowAdapater(this));

        // Markers load before the camera moves, and the fixed target at zoom 5 does not depend on
        // where the vehicles are.
        CargaDatos();
        marker = new LatLng(-33.449598, -70.663339);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 5.0f));
    }

    /**
     * Downloads all vehicles synchronously and draws one marker each. It returns without a request
     * when the map is not ready or the activity has no extras, and in the second case the map has
     * already been cleared.
     */
    protected void CargaDatos() {
        if (mMap == null) return;
        // Clearing first makes repeated refreshes replace the markers instead of stacking them.
        mMap.clear();
        final String urlMovil = "http://rest.vehicles.example/api/MovilOnline";
        String linea;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle ==null) {
            return;
        }
        String ident = bundle.getString("ident");
        String usuario = bundle.getString("usuario");
        String clave = bundle.getString("clave");
        ident1 = ident; usuario1 = usuario; clave1 = clave;
        // Uri.encode escapes each value, so characters such as & or spaces in the credentials
        // cannot break the query string.
        String newUrl = urlMovil + "?pxsite=" + Uri.encode(ident1) + "&pxusuario=" + Uri.encode(usuario1) + "&pxpassword=" + Uri.encode(clave1);
        // The request runs on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Lifts the main-thread network check so the blocking connect below is not rejected with
        // NetworkOnMainThreadException.
        StrictMode.setThreadPolicy(policy);
        try {
            URL url = new URL(newUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            StringBuffer buffer = new StringBuffer();
            // readLine strips line breaks and the lines are joined without separators, which
            // leaves the JSON meaning intact.
            while ((linea = reader.readLine()) != null) {
                buffer.append(linea);
            }
            reader.close(); conn.disconnect();
            String result = buffer.toString();
            // The body must be a top-level JSON array; an object or an empty body throws
            // JSONException and shows the error toast.
            JSONArray respJSON = new JSONArray(result);

            for(int i=0; i< respJSON.length(); i++){

                JSONObject objeto = respJSON.getJSONObject(i);

                fechaHora = objeto.optString("fechahoragps");
                estadoIgnition = "";
                // Default icon, kept when speed is negative, when a moving vehicle's heading is
                // outside 0 to 360, or when a stopped vehicle has an ignition value other than 0,
                // 1 or -1.
                int iconoFlecha = R.drawable.movilverde1;
                // Reorders a yyyy-MM-ddTHH:mm:ss value by character position (8-9, 5-6, 0-3, then
                // 11-18) into dd/MM/yyyy HH:mm:ss; shorter values, including a missing field, are
                // shown unchanged.
                if (fechaHora.length() >= 19) fechaHora = fechaHora.substring(8, 10) + "/" + fechaHora.substring(5, 7) + "/" + fechaHora.substring(0, 4) + " " + fechaHora.substring(11, 19);
                int minutosNoComunicados = objeto.optInt("minutosNoComunicados");
                int velocidadonline = objeto.optInt("velocidad");
                // -1 marks a missing ignition field so it is told apart from 0; missing speed,
                // heading and minutes default to 0.
                ignition = objeto.optInt("ignition", -1);
                grados = objeto.optInt("grados");

                // A stopped vehicle's icon depends only on the ignition state.
                if (velocidadonline == 0) {
                    if (ignition == 0) iconoFlecha = R.drawable.movilrojo1;
                    if (ignition == 1) iconoFlecha = R.drawable.verde1;
                    if (ignition == -1) iconoFlecha = R.drawable.rojo1;

                }
                // A moving vehicle gets an arrow from 10-degree buckets whose icon number is 360
                // minus the bucket's upper bound: grados 95 falls in 91..100 and picks puntero260,
                // while 0 and 351..360 share puntero0360.
                if (velocidadonline > 0) {
                        if ((grados >=   1) && (grados <=  10)) iconoFlecha = R.drawable.puntero350;
                        if ((grados >=  11) && (grados <=  20)) iconoFlecha = R.drawable.puntero340;
                        if ((grados >=  21) && (grados <=  30)) iconoFlecha = R.drawable.puntero330;
                        if ((grados >=  31) && (grados <=  40)) iconoFlecha = R.drawable.puntero320;
                        if ((grados >=  41) && (grados <=  50)) iconoFlecha = R.drawable.puntero310;
                        if ((grados >=  51) && (grados <=  60)) iconoFlecha = R.drawable.puntero300;
                        if ((grados >=  61) && (grados <=  70)) iconoFlecha = R.drawable.puntero290;
                        if ((grados >=  71) && (grados <=  80)) iconoFlecha = R.drawable.puntero280;
                        if ((grados >=  81) && (grados <=  90)) iconoFlecha = R.drawable.puntero270;
                        if ((grados >=  91) && (grados <= 100)) iconoFlecha = R.drawable.puntero260;
                        if ((grados >= 101) && (grados <= 110)) iconoFlecha = R.drawable.puntero250;
                        if ((grados >= 111) && (grados <= 120)) iconoFlecha = R.drawable.puntero240;
                        if ((grados >= 121) && (grados <= 130)) iconoFlecha = R.drawable.puntero230;
                        if ((grados >= 131) && (grados <= 140)) iconoFlecha = R.drawable.puntero220;
                        if ((grados >= 141) && (grados <= 150)) iconoFlecha = R.drawable.puntero210;
                        if ((grados >= 151) && (grados <= 160)) iconoFlecha = R.drawable.puntero200;
                        if ((grados >= 161) && (grados <= 170)) iconoFlecha = R.drawable.puntero190;
                        if ((grados >= 171) && (grados <= 180)) iconoFlecha = R.drawable.puntero180;
                        if ((grados >= 181) && (grados <= 190)) iconoFlecha = R.drawable.puntero170;
                        if ((grados >= 191) && (grados <= 200)) iconoFlecha = R.drawable.puntero160;
                        if ((grados >= 201) && (grados <= 210)) iconoFlecha = R.drawable.puntero150;
                        if ((grados >= 211) && (grados <= 220)) iconoFlecha = R.drawable.puntero140;
                        if ((grados >= 221) && (grados <= 230)) iconoFlecha = R.drawable.puntero130;
                        if ((grados >= 231) && (grados <= 240)) iconoFlecha = R.drawable.puntero120;
                        if ((grados >= 241) && (grados <= 250)) iconoFlecha = R.drawable.puntero110;
                        if ((grados >= 251) && (grados <= 260)) iconoFlecha = R.drawable.puntero100;
                        if ((grados >= 261) && (grados <= 270)) iconoFlecha = R.drawable.puntero90;
                        if ((grados >= 271) && (grados <= 280)) iconoFlecha = R.drawable.puntero80;
                        if ((grados >= 281) && (grados <= 290)) iconoFlecha = R.drawable.puntero70;
                        if ((grados >= 291) && (grados <= 300)) iconoFlecha = R.drawable.puntero60;
                        if ((grados >= 301) && (grados <= 310)) iconoFlecha = R.drawable.puntero50;
                        if ((grados >= 311) && (grados <= 320)) iconoFlecha = R.drawable.puntero40;
                        if ((grados >= 321) && (grados <= 330)) iconoFlecha = R.drawable.puntero30;
                        if ((grados >= 331) && (grados <= 340)) iconoFlecha = R.drawable.puntero20;
                        if ((grados >= 341) && (grados <= 350)) iconoFlecha = R.drawable.puntero10;
                        if ((grados >= 351) && (grados <= 360)) iconoFlecha = R.drawable.puntero0360;
                        if (grados == 0)  iconoFlecha = R.drawable.puntero0360;
                 }
                // Any other ignition value, including the -1 marker, leaves the Motor line of the
                // snippet empty.
                if (ignition == 0) estadoIgnition = "Ignición Apagada";
                if (ignition == 1) estadoIgnition = "Ignición Encendida";
                // Checked last, so it overrides every speed and ignition icon once
                // minutosNoComunicados exceeds 75 (76 switches, 75 does not).
                if (minutosNoComunicados > 75)
                    iconoFlecha = R.drawable.amarillo1;

                muestraPatente = objeto.optString("muestra").trim() + " (" +  objeto.optString("patente").trim() + ")";
                title =objeto.optString("patente").trim();
                // The snippet packs five labelled lines separated by newlines, in the order model,
                // speed, location, engine and reformatted date.
                snippet ="Móvil: " + objeto.optString("muestra").trim() + "\nVelocidad: " +  velocidadonline + " Km/h\n" + "Ubicación: " + objeto.optString("ubicacion").trim() + "\nMotor: " + estadoIgnition + "\nFecha: " + fechaHora;
                // Coordinates arrive as JSON strings and are trimmed before parsing.
                latitud = Double.parseDouble(objeto.optString("latitud").trim());
                longitud = Double.parseDouble(objeto.optString("longitud").trim());
                marker = new LatLng(latitud, longitud);
                // Anchoring at 0.5, 0.5 centres the icon on the position instead of placing its
                // bottom edge there.
                options = new MarkerOptions()
                        .position(marker)
                        .title(title)
                        .icon(BitmapDescriptorFactory.fromResource(iconoFlecha))
                        .snippet(snippet)
                        .anchor(0.5f, 0.5f);
                mMap.addMarker(options);

                }


            } catch (MalformedURLException e) {
            // Only logged, with no toast.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Connection and read failures, including HTTP error statuses that make getInputStream
            // throw, show a toast and leave the map cleared.
            Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a non-object element stops the loop, and any markers added
            // before it stay on the map.
            Toast.makeText(getApplicationContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
        }

    }


}
