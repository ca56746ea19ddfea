package com.melsaZa.mylogin;

import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adaptador extends BaseAdapter {

    private Context context; // creación de variables globales a todo el
    // adaptador

    private ArrayList<EntidadMovil> listItems; /*
    * declaración de ArrayList de tipo
    * EntidadMovil con los elementos
    * que se muestran en la lista
    */

    //... usada para filtrar
    private ArrayList<EntidadMovil> listItemsCopy;

    String muestraPatente;


    public Adaptador(Context context, ArrayList<EntidadMovil> listItems){
        this.context=context;
        this.listItems=listItems;
        listItemsCopy= new ArrayList<>();// creamos ArrayList con la copia
        // completa de los elementos, de la que se toman
        // los que se mostraran al filtrar
        listItemsCopy.addAll(listItems);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {

        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v; // creamos la vista
        EntidadMovil item=(EntidadMovil)getItem(position);//obtenemos el
        // elemento de la posicion indicada
        v= LayoutInflater.from(context).inflate(R.layout.elemento_lista, null);//
        // inflamos la vista de cada elemento

        ImageView imgView=v.findViewById(R.id.tvImagen);
        TextView tvVelocidad=v.findViewById(R.id.tvVelocidad);
        TextView tvMuestra=v.findViewById(R.id.tvMuestra);
        TextView tvFechaHoraGps=v.findViewById(R.id.tvFechaHoraGps);
        TextView tvIgnition=v.findViewById(R.id.tvIgnition);
        TextView tvTemperatura=v.findViewById(R.id.tvTemperatura);
        TextView tvUbicacion=v.findViewById(R.id.tvUbicacion);

        imgView.setImageResource(item.getImagen()); // metodos utilizados para pasarle datos de la clase EntidadMovil a los id de nuestro elemento_lista
        tvVelocidad.setText(item.getVelocidad());
        tvMuestra.setText(item.getMuestra());
        tvFechaHoraGps.setText(item.getFechaHoraGps());
        tvIgnition.setText(item.getIgnition());
        tvTemperatura.setText(item.getTemperatura());
        tvUbicacion.setText(item.getUbicacion());

        return v;

    }

    // ahora creamos metodo filtro donde el retorno de la lista sera filtrada de acuerdo a los caracteres
    // capturados por el campo textBusqueda
    public void getFilter(String charText){// recibe un String
        listItems.clear();// limpiamos ArrayList listItems
        if (charText.length() == 0) {// si el texto buscado esta vacio
            // se muestran todos los elementos
            listItems.addAll(listItemsCopy);// se cargan los elementos de
            // listItemsCopy a listitems
        } else {
            // se recorre la lista completa listItemsCopy y se agregan
            // los elementos cuya muestra contiene el texto buscado
            for (EntidadMovil model : listItemsCopy) {

                if (model.getMuestra().toLowerCase().contains(charText)) {
                    listItems.add(model);// se agregan los elementos que coinciden
                }
            }
        }

        notifyDataSetChanged(); // notificando que se producen cambios en el
        // adaptador
    }

    public void getFilterCalle(String charText){// recibe un String
        listItems.clear();// limpiamos ArrayList listItems
        if (charText.length() == 0) {// si el texto buscado esta vacio
            // se muestran todos los elementos
            listItems.addAll(listItemsCopy);// se cargan los elementos de
            // listItemsCopy a listitems
        } else {
            // se recorre la lista completa listItemsCopy y se agregan
            // los elementos cuya ubicacion contiene el texto buscado
            for (EntidadMovil model : listItemsCopy) {

                if (model.getUbicacion().toLowerCase().contains(charText)) {
                    listItems.add(model);// se agregan los elementos que coinciden
                }
            }
        }

        notifyDataSetChanged(); // notificando que se producen cambios en el
        // adaptador
    }

    public void getRefresh(final String ident1, final String usuario1, final String clave1){
        String url = "http://api.flota.example/api/MovilOnline?pxsite=" + Uri.encode(ident1) + "&pxusuario=" + Uri.encode(usuario1) + "&pxpassword=" + Uri.encode(clave1);

        StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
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
            String cadena= stringBuffer.toString();
            JSONArray jsonArray= new JSONArray(cadena);
            listItems.clear();
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String fechaHora = jsonObject.optString("fechahoragps");
                String estadoIgnition = "";
                int iImagen = R.drawable.movilverde1;

                if (fechaHora.length() >= 19) fechaHora = fechaHora.substring(8,10) + "/" + fechaHora.substring(5,7) + "/" + fechaHora.substring(0,4) + " " + fechaHora.substring(11,19);

                //************************************************************************************************************
                // Validar tiempo de comunicacion para determinar tiempo de no reportado UMBRAL a 75 minutos no reportado
                //************************************************************************************************************
                int minNoComunicado=0;
                minNoComunicado=jsonObject.optInt("minutosNoComunicados");
                //************************************************************************************************************
                // Validar Velocidad VS estado de Ignicion para colocar el icono correspondiente
                //************************************************************************************************************
                int iVelocidad=0;
                iVelocidad=jsonObject.optInt("velocidad");
                int ignition=jsonObject.optInt("ignition", -1);
                // Si la velocidad es igual cero y el estado Ignicion sin detectar entonces el icono será semaforo en rojo
                if (iVelocidad==0){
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
                if (ignition==1){ estadoIgnition = "Ignición Encendida";};
                //************************************************************************************************************
                if (minNoComunicado>75){
                    iImagen=R.drawable.amarillo1;
                };
                muestraPatente=jsonObject.optString("muestra").trim() + " (" + jsonObject.optString("patente").trim() + ")" ;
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
                        jsonObject.optString("idusuario").trim(),jsonObject.optString("idmovil").trim(),jsonObject.optString("cortemotoronidcomandogps").trim(),jsonObject.optString("cortemotoroffidcomandogps").trim()));
            }
            listItemsCopy.clear();
            listItemsCopy.addAll(listItems);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        };

        notifyDataSetChanged();
    }
}
