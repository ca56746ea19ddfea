/*
 * Builds the vehicle list for the engine cut-off screen and sends engine on and off commands for a
 * chosen vehicle. When the view is created, it reads the site, user and password from the host
 * activity's intent. It fetches a JSON array of vehicles and turns each element into an
 * EntidadMovil with a status icon and label. It then shows the list through Adaptador. Tapping a
 * row stores its index in posicionArregloC, and every dialog callback reads that shared index to
 * pick the vehicle and its command id. The refresh image and the search box act through the
 * adapter only after a successful fetch has created it.
 */
package com.melsaZa.mylogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CortemotorFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CortemotorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CortemotorFragment extends Fragment {

    ListView listaFC;
    EditText textBusquedaC;
    ImageView imgViewC;

    /**
     * fechaHoraC, estadoIgnitionC and muestraPatente are scratch values overwritten for each JSON
     * element. ident1C, usuario1C and clave1C keep the intent credentials for the later command
     * requests and the refresh.
     */
    String fechaHoraC,ident1C,usuario1C,clave1C,muestraPatente,estadoIgnitionC;

    /**
     * posicionArregloC is written on each row tap and read later by the nested dialog callbacks,
     * so every callback acts on the most recently tapped row.
     */
    int ignitionC,posicionArregloC;

  /**
   * Backs the adapter. It is cleared before each parse, so creating the view again does not
   * duplicate rows.
   */
  ArrayList<EntidadMovil> listItemsC = new ArrayList<EntidadMovil>();
     /**
      * Stays null when the extras are missing or the fetch fails. The refresh and search listeners
      * check for null before using it.
      */
     Adaptador adaptadorC;

    private View viewCorte;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    public CortemotorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CortemotorFragment.
     */
    public static CortemotorFragment newInstance(String param1, String param2) {
        CortemotorFragment fragment = new CortemotorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewCorte = inflater.inflate(R.layout.fragment_cortemotor, container, false);
        listaFC = viewCorte.findViewById(R.id.miListViewFC);
        textBusquedaC = viewCorte.findViewById(R.id.textBusquedaC);
        imgViewC = viewCorte.findViewById(R.id.imgView1C);

        // The credentials come from the host activity's intent, not from the fragment arguments.
        // Without extras nothing is fetched, the list stays empty and the adapter stays null.
        Bundle extras =getActivity().getIntent().getExtras();
        if (extras != null)
        {
            ident1C = extras.getString("ident");
            usuario1C = extras.getString("usuario");
            clave1C = extras.getString("clave");


            // Each credential is passed through Uri.encode, so characters such as '&' or spaces
            // cannot split or break the query string.
            String urlC = "http://rest.vehicles.example/api/MovilOnlineCorte?pxsite="+Uri.encode(ident1C)+"&pxusuario="+Uri.encode(usuario1C)+"&pxpassword="+Uri.encode(clave1C);
            // Permitting all operations lets the blocking HTTP request below run on the calling UI
            // thread without a StrictMode exception.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                int icon;
                URL url = new URL(urlC);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // The body is read line by line and joined without separators. Dropping the line
                // breaks does not change the parse, because in JSON they can only be whitespace
                // between tokens.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer json = new StringBuffer();
                String tmp = "";
                while ((tmp = br.readLine()) != null) {
                    json.append(tmp);
                }
                br.close(); urlConnection.disconnect();

                String jsonC = json.toString();
                // The body must be a top-level JSON array. An object or malformed text throws
                // JSONException, which shows the communication error toast below.
                JSONArray dataJsonArr1 = new JSONArray(jsonC);
                listItemsC.clear();
                for (int iC = 0; iC < dataJsonArr1.length(); iC++) {
                    JSONObject objC = dataJsonArr1.getJSONObject(iC);
                    fechaHoraC=objC.optString("fechahoragps");
                    // The label and icon are reset for each element, so values from the previous
                    // vehicle never carry over. The green moving icon is the default.
                    estadoIgnitionC="";
                    icon = R.drawable.movilverde1;
                    // Positions 0-3 are read as the year, 5-6 as the month, 8-9 as the day and
                    // 11-18 as the time. A "yyyy-MM-ddTHH:mm:ss" value becomes "dd/MM/yyyy
                    // HH:mm:ss". Values shorter than 19 characters, including the empty string
                    // optString returns for a missing field, are kept unchanged.
                    if (fechaHoraC.length() >= 19) fechaHoraC= fechaHoraC.substring(8,10) + "/" + fechaHoraC.substring(5,7) + "/" + fechaHoraC.substring(0,4)+ " " + fechaHoraC.substring(11,19);
                    // optInt returns 0 when the field is missing, so a vehicle without this field
                    // is never marked as out of contact.
                    int minutosNoComunicados=objC.optInt("minutosNoComunicados");
                    int vel = objC.optInt("velocidad");
                    // The default of -1 separates a missing ignition value from 0, which picks its
                    // own stopped icon.
                    ignitionC=objC.optInt("ignition", -1);
                    // The ignition-based icons apply only to stopped vehicles. For example, speed
                    // 0 with ignition 1 gives verde1, while speed 30 with ignition 0 keeps
                    // movilverde1 even though its label says the ignition is off.
                    if (vel == 0) {
                        if (ignitionC == 0) {
                            icon = R.drawable.movilrojo1;
                        }
                        if (ignitionC == 1) {
                            icon = R.drawable.verde1;
                        }
                        if (ignitionC == -1) {
                            icon = R.drawable.rojo1;
                        }
                    }
                    // For -1 or any value other than 0 and 1, the label stays empty.
                    if (ignitionC == 0) {
                        estadoIgnitionC = "Ignición Apagada";
                    }
                    if (ignitionC == 1) {
                        estadoIgnitionC = "Ignición Encendida";
                    }
                    // Units without contact for more than 75 minutes are shown in yellow
                    if(minutosNoComunicados > 75){
                        icon = R.drawable.amarillo1;
                    }
                    muestraPatente=objC.optString("muestra").trim() + " (" + objC.optString("patente").trim() + ")";
                    // The arguments are positional and must follow the EntidadMovil constructor
                    // order. The ignition slot receives the text label, not the numeric value.
                    listItemsC.add(new EntidadMovil(icon, objC.optString("velocidad").trim(), objC.optString("patente").trim(), objC.optString("ubicacion").trim(),fechaHoraC,objC.optString("temperatura").trim(),estadoIgnitionC,objC.optString("latitud").trim(),objC.optString("longitud").trim(),muestraPatente,objC.optString("idusuario").trim(),objC.optString("idmovil").trim(),objC.optString("cortemotoronidcomandogps").trim(),objC.optString("cortemotoroffidcomandogps").trim()));
                }

                // A new adapter is built every time the view is created and is bound to the
                // freshly filled list.
                adaptadorC = new Adaptador(getActivity().getApplicationContext(), listItemsC);
                listaFC.setAdapter(adaptadorC);
                listaFC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stored in a field so the anonymous button and confirmation callbacks
                        // below can read which row was tapped.
                        posicionArregloC=i;

                        AlertDialog.Builder builderC = new AlertDialog.Builder(getContext());
                        LayoutInflater inflaterC = getLayoutInflater();
                        View dialogoLayoutC = inflaterC.inflate(R.layout.dialogo_personalizado,null);

                        builderC.setView(dialogoLayoutC);
                        final AlertDialog dialogC = builderC.create();
                        // The dialog is shown before its buttons are looked up. The views belong
                        // to the inflated layout, so findViewById works on it either way.
                        dialogC.show();

                        TextView textDialogo1 = dialogoLayoutC.findViewById(R.id.text_dialog);
                        // The header names the vehicle as "muestra (patente)".
                        textDialogo1.setText("Envia comando a: "+listItemsC.get(posicionArregloC).getMuestra());

                        Button btnApagaMotor = dialogoLayoutC.findViewById(R.id.btnApaga);

                        btnApagaMotor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Confirmación");
                                builder.setMessage("Realmente quieres apagar el motor de: "+listItemsC.get(posicionArregloC).getMuestra())
                                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The turn-off request uses the row's
                                                // cortemotoroffidcomandogps. The row ids are
                                                // appended without encoding, so the next line
                                                // replaces spaces with %20. The encoded credentials
                                                // contain no raw spaces and are not affected.
                                                String urlC = "http://rest.vehicles.example/api/MovilOnlineInsertCommand?pxsite=" + Uri.encode(ident1C) + "&pxusuario=" + Uri.encode(usuario1C) + "&pxpassword=" + Uri.encode(clave1C) + "&pxidusuario=" + listItemsC.get(posicionArregloC).getIdusuario() + "&pxidmovil=" + listItemsC.get(posicionArregloC).getIdmovil() + "&pxidcomando=" + listItemsC.get(posicionArregloC).getCortemotoroffidcomandogps();
                                                urlC = urlC.replace(" ", "%20");
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                try {
                                                    URL url = new URL(urlC);
                                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.setRequestMethod("GET");
                                                    urlConnection.connect();
                                                    // Opening the input stream is what performs the
                                                    // request. It throws IOException on an error status,
                                                    // so the success toast appears only for a non-error
                                                    // response. The response body is not read.
                                                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                                    br.close(); urlConnection.disconnect();
                                                    Toast.makeText(getContext(), "Apagado de motor enviado a: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                } catch (ProtocolException e) {
                                                    e.printStackTrace();
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), "Error al enviar comando a: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                }
                                                // Only the confirmation dialog is closed. The
                                                // command dialog stays open, so another command can
                                                // still be sent.
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(getContext(), "Operacion cancelada para: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });

                        Button btnEnciendeMotor = dialogoLayoutC.findViewById(R.id.btnEnciende);

                        btnEnciendeMotor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Confirmación");
                                builder.setMessage("Realmente quieres enceder el motor de: "+listItemsC.get(posicionArregloC).getMuestra())
                                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Mirrors the turn-off flow but sends the row's
                                                // cortemotoronidcomandogps as the command id.
                                                String urlC = "http://rest.vehicles.example/api/MovilOnlineInsertCommand?pxsite=" + Uri.encode(ident1C) + "&pxusuario=" + Uri.encode(usuario1C) + "&pxpassword=" + Uri.encode(clave1C) + "&pxidusuario=" + listItemsC.get(posicionArregloC).getIdusuario() + "&pxidmovil=" + listItemsC.get(posicionArregloC).getIdmovil() + "&pxidcomando=" + listItemsC.get(posicionArregloC).getCortemotoronidcomandogps();
                                                urlC = urlC.replace(" ", "%20");
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                try {
                                                    URL url = new URL(urlC);
                                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.setRequestMethod("GET");
                                                    urlConnection.connect();
                                                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                                    // As in the turn-off flow, opening the stream sends
                                                    // the request and an error status reaches the
                                                    // IOException branch.
                                                    br.close(); urlConnection.disconnect();
                                                    Toast.makeText(getContext(), "Enciende motor enviado a: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                } catch (ProtocolException e) {
                                                    e.printStackTrace();
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getContext(), "Error al enviar comando a: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                }
                                                // Closes only the confirmation dialog and leaves the
                                                // command dialog open.
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(getContext(), "Operacion cancelada para: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });

                        Button btnCancelaMotor = dialogoLayoutC.findViewById(R.id.btnCancela);

                        btnCancelaMotor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(getContext(), "Operacion cancelada para: " + listItemsC.get(posicionArregloC).getMuestra(), Toast.LENGTH_LONG).show();
                                // Unlike the confirmation dialogs, this closes the command dialog
                                // itself.
                                dialogC.dismiss();
                            }
                        });
                    }
                });

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            } catch (JSONException e2) {
                e2.printStackTrace();
                Toast.makeText(getContext(), "Error de comunicación con el servidor", Toast.LENGTH_SHORT).show();
            }
        }


            // These listeners are attached even when nothing was fetched, and each returns early
            // while adaptadorC is null.
            imgViewC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adaptadorC == null) return;
                    // After calling getRefresh with the stored credentials, the current search
                    // text is applied again through getFilter.
                    adaptadorC.getRefresh(ident1C,usuario1C,clave1C);
                    // Lowercased with the default locale, the same way as in onTextChanged, so
                    // both paths pass the filter the same form of text.
                    String textoC = textBusquedaC.getText().toString().toLowerCase(Locale.getDefault());
                    adaptadorC.getFilter(textoC);
                    Toast.makeText(getContext()," Actualizado ",Toast.LENGTH_SHORT).show();
                }
            });

            textBusquedaC.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters again on every edit of the search box.
                    String textoC = textBusquedaC.getText().toString().toLowerCase(Locale.getDefault());
                    if (adaptadorC == null) return;
                    adaptadorC.getFilter(textoC);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        return viewCorte;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // throws.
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
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
