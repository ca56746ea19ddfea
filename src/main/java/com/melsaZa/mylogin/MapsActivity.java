/*
 * Shows one vehicle on a map as a single marker built from string extras, in the form
 * ListMovilesHistoricosDetalle sends them. onCreate asks the map fragment for the map
 * asynchronously and wires three buttons. The two map-type buttons do nothing until onMapReady has
 * stored mMap, and the list button goes back. onMapReady parses latitude, longitude and the icon
 * resource id from the extras, installs InfoWindowAdapater, and places a titled marker whose
 * snippet lists the vehicle details before zooming the camera to it.
 */
package com.melsaZa.mylogin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback  {

    /**
     * Null until onMapReady runs, which is why both map-type handlers check it first.
     */
    private GoogleMap mMap;
    private Button mBtnLista,mTypeBtnMapa,mTypeBtnSatelite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread once the map is available, with this
        // activity as the callback.
        mapFragment.getMapAsync(this);

        //Botones
        mTypeBtnMapa = findViewById(R.id.btnMapa);
        mTypeBtnSatelite = findViewById(R.id.btnSatelite);
        mBtnLista =  findViewById(R.id.btnLista);

        mTypeBtnSatelite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        mTypeBtnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });


        mBtnLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        UiSettings mapSetting = googleMap.getUiSettings();
        mapSetting.setZoomControlsEnabled(true);         // Mostrar controles de zoom.
        mapSetting.setIndoorLevelPickerEnabled(true);    // Mostrar niveles como Mezzanine, nivel 1, 2 y así sucesivamente.

        //Datos del móvil recibidos
        Bundle extras = getIntent().getExtras();
        String muestra = extras.getString("muestra"); String patente = extras.getString("patente");

        // latitud and longitud arrive as strings and must be numeric text; a missing or
        // non-numeric value throws here before any marker is drawn.
        Float latitud = Float.valueOf(extras.getString("latitud"));
        Float longitud = Float.valueOf(extras.getString("longitud"));

        String velocidad = extras.getString("velocidad"); String ubicacion = extras.getString("ubicacion");
        String fechaHora = extras.getString("fechahora"); String estadoIgnition = extras.getString("estadoignition");
        // imagen carries a drawable resource id as decimal text, turned back into the int that
        // BitmapDescriptorFactory.fromResource needs.
        Integer imagen = Integer.valueOf( extras.getString("imagen") );

        // Agregar cambios al marcador.
        mMap.clear();
        // Earlier markers are cleared first, and the custom adapter then renders the marker's info
        // window.
        mMap.setInfoWindowAdapter(new InfoWindowAdapater(MapsActivity.this));

        // Añadir un marcador en la posición del móvil y mover la cámara.
        String snippet = "Móvil: " + muestra + "\nVelocidad: " + velocidad + " Km/h" + "\nUbicación: " + ubicacion + "\nMotor: "+ estadoIgnition + "\nFecha: " + fechaHora;

        // The snippet puts each detail on its own line using newlines, for example Velocidad: 40
        // Km/h.
        LatLng posicion = new LatLng(latitud, longitud);
        MarkerOptions markerOptions = new MarkerOptions().position(posicion)
                                                         .title(patente)
                                                         .icon(BitmapDescriptorFactory.fromResource( imagen ))
                                                         .snippet(snippet);

        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        // The previous move only recentres, and this one recentres again at zoom 16, so the final
        // camera is centred on the vehicle at that zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 16.0f));

    }

}
