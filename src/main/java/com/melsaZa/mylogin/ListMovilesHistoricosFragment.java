/*
 * Lists the vehicles reported for the logged-in account and lets the user pick one to browse its
 * history. onCreateView reads the credentials from the host activity's intent, fetches the vehicle
 * list with a blocking GET, and maps each JSON element to an EntidadMovil. Each row's icon depends
 * on speed, ignition and minutes without contact, and the rows are bound through an Adaptador.
 * Tapping a row starts FechaHistoricoMovil with the credentials plus the row's muestra and
 * patente, while the search box forwards lower-cased text to the adapter's filter. The host
 * activity must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.melsaZa.mylogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListMovilesHistoricosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListMovilesHistoricosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListMovilesHistoricosFragment extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View viewHistorico;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which stores the two arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM2 = "param2";


    /**
     * Credentials taken from the host intent and kept so the row click can pass them on to
     * FechaHistoricoMovil.
     */
    String identHistorico; String usuarioHistorico; String claveHistorico; String fechaHoraHistorico;
    String estadoIgnitionHistorico;
    int ignitionHistorico;
    String muestraPatente;

    private String mParam1;
    private String mParam2;
    Adaptador adaptadorHistorico;
    EditText textBusquedaMovilHistorico;
    /**
     * Created once per fragment instance and cleared before each refill; the click listener
     * indexes into it by list position.
     */
    ArrayList<EntidadMovil> listItemsHistorico = new ArrayList<EntidadMovil>();
    ListView listaMovilesHistoricos;
    int posicionArregloHistorico;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    public ListMovilesHistoricosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListMovilesHistoricosFragment.
     */
    public static ListMovilesHistoricosFragment newInstance(String param1, String param2) {
        ListMovilesHistoricosFragment fragment = new ListMovilesHistoricosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Storing the values through setArguments lets them survive the system recreating the
        // fragment, which plain fields would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewHistorico= inflater.inflate(R.layout.fragment_list_moviles_historicos, container, false);

        //Trae Control ListView
        listaMovilesHistoricos = viewHistorico.findViewById(R.id.miListViewHistorico);
        textBusquedaMovilHistorico = viewHistorico.findViewById(R.id.editTextHistorico);

        //Cargar ListView con datos
        Bundle extras = getActivity().getIntent().getExtras();
        // The extras come from the hosting activity's intent; without them nothing is fetched and
        // adaptadorHistorico stays null.
        if (extras != null)
        {
            String ident = extras.getString("ident");
            String usuario = extras.getString("usuario");
            String clave = extras.getString("clave");
            identHistorico = ident; usuarioHistorico = usuario; claveHistorico = clave;

            // Unlike the history detail request, this one carries only site, user and password,
            // with no date range.
            String url = "http://rest.tracking.example/api/MovilOnline?pxsite=" + Uri.encode(identHistorico) + "&pxusuario=" + Uri.encode(usuarioHistorico) + "&pxpassword=" + Uri.encode(claveHistorico);

            // permitAll lets the blocking read below run on the main thread instead of failing
            // with NetworkOnMainThreadException.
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
                while((linea = in.readLine()) != null)
                {
                    sb.append(linea);
                }
                in.close(); conexion.disconnect();

                //Convertirlos el StringBuffer a String
                String yourData = sb.toString();
                //Convertir String a JSON
                JSONArray jsonArray = new JSONArray(yourData);
                // Empties the list before parsing, so a repeated onCreateView replaces the rows
                // instead of appending duplicates.
                listItemsHistorico.clear();

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    //Formateando Fecha-Hora
                    fechaHoraHistorico = jsonObject.optString("fechahoragps");

                    estadoIgnitionHistorico = ""; int imageResourceId = R.drawable.movilverde1;

                    // Reorders a fechahoragps value shaped yyyy-MM-dd?HH:mm:ss into dd/MM/yyyy
                    // HH:mm:ss; shorter values are kept as received.
                    if (fechaHoraHistorico.length() >= 19) fechaHoraHistorico = fechaHoraHistorico.substring(8, 10) + "/" + fechaHoraHistorico.substring(5, 7) + "/" + fechaHoraHistorico.substring(0, 4) + " " + fechaHoraHistorico.substring(11, 19);

                    // Missing numeric keys read as 0, so a row without minutosNoComunicados never
                    // gets the yellow icon, and one without velocidad counts as stopped.
                    int minutosNoComunicados = jsonObject.optInt("minutosNoComunicados");
                    int velocidad = jsonObject.optInt("velocidad");
                    ignitionHistorico = jsonObject.optInt("ignition", -1);

                    // Same stopped-vehicle mapping as the history detail, but with no else branch:
                    // moving rows keep the initial movilverde1.
                    if ( velocidad == 0  ){
                        if (ignitionHistorico == 0) { imageResourceId = R.drawable.movilrojo1;  }
                        if (ignitionHistorico == 1) { imageResourceId = R.drawable.verde1; }
                        if (ignitionHistorico == -1){imageResourceId = R.drawable.rojo1;}
                    }

                    if (ignitionHistorico == 0) { estadoIgnitionHistorico = "Ignición Apagada"; }
                    if (ignitionHistorico == 1) { estadoIgnitionHistorico = "Ignición Encendida"; }

                    // Applied after the speed check, so a stale report overrides every other icon.
                    // For example, 80 minutes gives amarillo1 even for a moving vehicle, while
                    // exactly 75 does not.
                    if (minutosNoComunicados > 75) { imageResourceId = R.drawable.amarillo1; }


                    // Label in the form muestra followed by the plate in parentheses, both
                    // trimmed.
                    muestraPatente = jsonObject.optString("muestra").trim() +" ("+ jsonObject.optString("patente").trim() + ")";

                    EntidadMovil entidadMovil = new EntidadMovil(imageResourceId, jsonObject.optString("velocidad").trim(),
                                                                 jsonObject.optString("patente").trim(), jsonObject.optString("ubicacion").trim(),
                                                                 fechaHoraHistorico, jsonObject.optString("temperatura").trim(), estadoIgnitionHistorico,
                                                                 jsonObject.optString("latitud").trim(), jsonObject.optString("longitud").trim(),
                                                                 muestraPatente, "", "", "", ""
                                                                 );
                    listItemsHistorico.add(entidadMovil);
                }

                //Carga ListView con el adaptador
                adaptadorHistorico = new Adaptador(getActivity().getApplicationContext(), listItemsHistorico);

                listaMovilesHistoricos.setAdapter(adaptadorHistorico);

                listaMovilesHistoricos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Forwards the login extras together with the chosen vehicle's muestra and
                        // patente; position i indexes listItemsHistorico.
                        Intent fechaHistoricoMovil = new Intent(getContext(), FechaHistoricoMovil.class);
                        Bundle datos = new Bundle();
                        //Bundle Login Usuario
                        datos.putString("ident", identHistorico);
                        datos.putString("usuario", usuarioHistorico);
                        datos.putString("clave", claveHistorico);
                        //Bundle datos del móvil
                        datos.putString("muestra", listItemsHistorico.get(i).getMuestra());
                        datos.putString("patente", listItemsHistorico.get(i).getPatente());
                        fechaHistoricoMovil.putExtras(datos);
                        startActivity(fechaHistoricoMovil);
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Network failures and unparseable JSON share one toast, while a malformed URL is
                // only logged.
                e.printStackTrace();
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            }
        }


        //INICIO Buscar datos en ListView(Calle)
        textBusquedaMovilHistorico.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = textBusquedaMovilHistorico.getText().toString().toLowerCase(Locale.getDefault());
                if (adaptadorHistorico == null) return;
                // This screen calls getFilter rather than getFilterCalle. The null check above
                // covers a missing intent or a failed download.
                adaptadorHistorico.getFilter(text);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return viewHistorico;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the Uri only while a listener is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the hosting context does not implement the callback interface, so
        // mListener always has the expected type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
