/*
 * Lets the user pick a day for a vehicle's history report and opens ListMovilesHistoricosDetalle.
 * It passes on the credentials, the vehicle label and plate, and the chosen date as "yyyyMMdd".
 * The selected date starts as today and is replaced each time the calendar changes. The report
 * button reads it only when tapped.
 */
package com.melsaZa.mylogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FechaHistoricoMovil extends AppCompatActivity {

    TextView textMovilFecha;

    CalendarView calendarioFecha;

    Button botonGeneraInforme;

    /**
     * dia, mes and ano are scratch parts used to build fechaSeleccion, the date sent to the
     * report.
     */
    String dia,mes,ano,fechaSeleccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fecha_historico_movil);

        textMovilFecha = findViewById(R.id.textMovil);

        calendarioFecha = findViewById(R.id.CalendarioFecha);

        // Defaults to today, so the report can be generated without touching the calendar.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        fechaSeleccion = sdf.format(calendar.getTime());


        Bundle extras =getIntent().getExtras();
        // Without extras the report button gets no listener, while the back button below still
        // works.
        if (extras != null)
        {
            // Declared final so the click listener can capture them.
            final String ident  = extras.getString("ident");
            final String usuario   = extras.getString("usuario");
            final String clave   = extras.getString("clave");
            final String muestra   = extras.getString("muestra");
            final String patente   = extras.getString("patente");


            // Shows the vehicle as "muestra(patente)", with no space before the parenthesis.
            textMovilFecha.setText(muestra + "("+patente+")");

            FloatingActionButton botonReporte = findViewById(R.id.fabGeneraInforme);

            botonReporte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(FechaHistoricoMovil.this, ListMovilesHistoricosDetalle.class);
                    Bundle parametros = new Bundle();
                    parametros.putString("ident",ident);
                    parametros.putString("usuario",usuario);
                    parametros.putString("clave",clave);
                    parametros.putString("muestra",muestra);
                    parametros.putString("patente",patente);
                    // fechaSeleccion is read at click time, so the last date picked in the
                    // calendar is the one sent.
                    parametros.putString("fechainforme",fechaSeleccion);
                    i.putExtras(parametros);
                    startActivity(i);
                }
            });

        }

        FloatingActionButton boton = findViewById(R.id.fab);

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        calendarioFecha.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                dia = String.valueOf(dayOfMonth);
                // CalendarView months are zero-based, hence the +1. Both parts are padded to two
                // digits, so month 0 and day 5 become "01" and "05".
                mes = String.valueOf(month + 1);
                ano = String.valueOf(year);
                dia = (dia.length() == 1) ? "0" + dia : dia;
                mes = (mes.length() == 1) ? "0" + mes : mes;
                fechaSeleccion = ano+mes+dia;
            }
        });
    }


}
