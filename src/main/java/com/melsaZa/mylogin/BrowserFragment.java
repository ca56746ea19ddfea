/*
 * Fragment form of the live vehicle list. onCreateView inflates fragment_browser, reads
 * credentials from the host activity's intent and synchronously downloads the MovilOnline JSON
 * array. Each element becomes an EntidadMovil with a derived icon and a dd/MM/yyyy date, bound
 * through an Adaptador that shares the listItems field. The refresh icon calls
 * Adaptador.getRefresh and then reapplies the search text, the search box filters through
 * getFilter, and tapping a row opens MapsActivity with that row's data. The host must implement
 * OnFragmentInteractionListener or onAttach throws; onButtonPressed forwards a Uri to it.
 */
package com.melsaZa.mylogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BrowserFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BrowserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrowserFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;


    Adaptador adaptador;
    /**
     * Created once with the fragment and handed to the adapter by reference; the download clears
     * it first, so a re-created view does not append duplicates.
     */
    ArrayList<EntidadMovil> listItems=new ArrayList<>();

    /**
     * Per-item scratch value like ignition, estadoIgnition and fechaHora below; after the loop
     * each holds only the last element's value.
     */
    String muestraPatente;
    ListView listaF;
    ImageView imgView;
    EditText textBusqueda;

    /**
     * Kept so the refresh icon can resend the same credentials through Adaptador.getRefresh.
     */
    String ident1;
    String usuario1;
    String clave1;

    int ignition;
    String estadoIgnition;
    String fechaHora;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrowserFragment.
     */
    public static BrowserFragment newInstance(String param1, String param2) {
        // Values go through setArguments so they survive the framework re-creating the fragment
        // with the empty constructor.
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this when restoring the fragment; newInstance is the way to supply
     * values.
     */
    public BrowserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment contribute items to the host's options menu.
        setHasOptionsMenu(true);

        // Runs after onCreateView, so getView() returns the inflated layout; registering the list
        // makes a long press request a context menu for it.
        listaF=getView().findViewById(R.id.miListViewF);
        registerForContextMenu(listaF);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_browser, container, false);
        listaF=view.findViewById(R.id.miListViewF);
        textBusqueda = view.findViewById(R.id.textBusqueda);
        imgView = view.findViewById(R.id.imgView1);

        //************************************************************************************
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null){
            String ident = bundle.getString("ident");
            String usuario = bundle.getString("usuario");
            String clave = bundle.getString("clave");

            //**************************************************************************************************************************************************************
            //codigo para invocar al servicio
            String url = "http://api.flota.example/api/MovilOnline?pxsite=" + Uri.encode(ident) + "&pxusuario=" + Uri.encode(usuario) + "&pxpassword=" + Uri.encode(clave);
            ident1 = ident;
            usuario1 = usuario;
            clave1 = clave;
            //***********************************************************************************************************
            StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // permitAll lifts the main-thread network check so the blocking request below can run
            // inside onCreateView.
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
                while((linea=rd.readLine())!=null){
                    stringBuffer.append(linea);
                }
                rd.close(); conn.disconnect();
                String cadena= stringBuffer.toString(); //<--- Resultado de la llamada al servicio
                // Only a top-level JSON array is accepted; anything else raises JSONException and
                // the list is not bound.
                JSONArray jsonArray= new JSONArray(cadena);
                listItems.clear();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    fechaHora = jsonObject.optString("fechahoragps");
                    estadoIgnition = "";
                    int iImagen = R.drawable.movilverde1;

                    // Rewrites yyyy-MM-ddTHH:mm:ss... into dd/MM/yyyy HH:mm:ss using fixed
                    // character positions; values under 19 characters, including an absent field,
                    // are kept as received.
                    if (fechaHora.length() >= 19) fechaHora = fechaHora.substring(8,10) + "/" + fechaHora.substring(5,7) + "/" + fechaHora.substring(0,4) + " " + fechaHora.substring(11,19);
                    //***************************************************************************************************************
                    /*
                    * Validar tiempo de comunicacion para determinar tiempo de no reportado UMBRAL a 75 minutos no reportado  */
                    //***************************************************************************************************************
                    int minNoComunicado=0;
                    // Absent or non-numeric reads as 0, which stays under the 75-minute threshold.
                    minNoComunicado=jsonObject.optInt("minutosNoComunicados");
                    //************************************************************************************************************
                    // Validar Velocidad VS estado de Ignicion para colocar el icono correspondiente
                    //************************************************************************************************************
                    int iVelocidad=0;
                    iVelocidad=jsonObject.optInt("velocidad");
                    // -1 stands for an absent or non-numeric ignition field.
                    ignition=jsonObject.optInt("ignition", -1);
                    // Si la velocidad es igual cero y el estado Ignicion sin detectar entonces el icono será semaforo en rojo
                    if (iVelocidad==0){
                        // For a stopped vehicle (speed 0, which is also what a missing speed reads
                        // as): 0 gives movilrojo1, 1 gives verde1, -1 gives rojo1; a moving
                        // vehicle, or any other ignition value, keeps movilverde1.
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
                    // Only 0 and 1 get a text; other values leave estadoIgnition empty.
                    if (ignition==1){ estadoIgnition = "Ignición Encendida";};
                    //************************************************************************************************************
                    if (minNoComunicado>75){
                        // Overrides every earlier icon: 76 minutes or more shows amarillo1,
                        // exactly 75 does not.
                        iImagen=R.drawable.amarillo1;
                    };
                    muestraPatente = jsonObject.optString("muestra").trim() + " (" + jsonObject.optString("patente").trim() + ")";

                    // The last four fields are left empty here.
                    listItems.add(new EntidadMovil(iImagen,
                            jsonObject.optString("velocidad").trim(),
                            jsonObject.optString("patente").trim(),
                            jsonObject.optString("ubicacion").trim(),
                            fechaHora,
                            jsonObject.optString("temperatura").trim(),
                            estadoIgnition,
                            jsonObject.optString("latitud").trim(),
                            jsonObject.optString("longitud").trim(),
                            muestraPatente,
                            "","","",""));
                }

                // The adapter uses the application context to inflate rows and keeps the listItems
                // reference, so its filtering and refreshing rewrite this field in place.
                adaptador = new Adaptador(getActivity().getApplicationContext(),listItems);
                listaF.setAdapter(adaptador);

                listaF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes listItems as currently filtered, because the adapter
                        // clears and refills that same list.
                        Intent i1 = new Intent(getContext(), MapsActivity.class);

                        final Bundle bundle = new Bundle();
                        bundle.putString("muestra", listItems.get(position).getMuestra());
                        bundle.putString("patente", listItems.get(position).getPatente());
                        bundle.putString("latitud", listItems.get(position).getLatitud());
                        bundle.putString("longitud", listItems.get(position).getLongitud());
                        bundle.putString("velocidad", listItems.get(position).getVelocidad());
                        bundle.putString("ubicacion", listItems.get(position).getUbicacion());
                        bundle.putString("fechahora", listItems.get(position).getFechaHoraGps());
                        bundle.putString("estadoignition", listItems.get(position).getIgnition());
                        // The icon resource id is sent as a decimal string.
                        bundle.putString("imagen", Integer.toString(listItems.get(position).getImagen()));

                        i1.putExtras(bundle);
                        startActivity(i1);
                    }
                });
            } catch (MalformedURLException e) {
                // Only logged; no message is shown and the list stays without an adapter.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Network and JSON errors show the same message and leave adaptador null.
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            };
        };

        //*************************************************************************************
        //*************************************************************************************
        //*************************************************************************************
        // ImageView q se utiliza como boton o icono para hacer un refresh de los datos
        // utilizados en el fragment fragment_browser.xml
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when the initial load failed or no credentials arrived.
                if (adaptador == null) return;
                // Runs the request on the UI thread; on success it rebuilds both adapter lists and
                // notifies the view.
                adaptador.getRefresh(ident1,usuario1,clave1);
                String text = textBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                // Reapplies the current search because the refresh put the full list back; the
                // lowercase text matches getFilter's lowercase comparison.
                adaptador.getFilter(text);
                Toast toast= Toast.makeText(getContext(), "Posiciones Actualizadas", Toast.LENGTH_SHORT);
                // The toast's default view gets the toast_drawable background before it is shown.
                toast.getView().setBackgroundResource(R.drawable.toast_drawable);
                toast.show();
            }
        });

        // funcionalidad y llamado a metodo getFilter desde textwatcher
        textBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed slice in s; an empty field makes
                // getFilter restore every item.
                String text = textBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                if (adaptador == null) return;
                adaptador.getFilter(text);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Nothing is sent while detached, when mListener is null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive interaction callbacks.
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
        // Dropping the reference stops callbacks to the detached activity and stops holding on to
        // it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}
