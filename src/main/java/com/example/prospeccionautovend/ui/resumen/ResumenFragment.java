/*
 * Builds a list of how many clients sit in each prospecting phase for the current prospector.
 * onCreateView posts the prospector id, read from UbicacionFragment's static field, to a server
 * endpoint and waits for the reply. It parses the reply as a JSON array of objects with "fase" and
 * "clientes" strings. Each known phase code overwrites the count in one of nine preset labels, and
 * an ArrayAdapter then shows those labels in the ListView. A network or parse error leaves the
 * list empty and shows a toast.
 */
package com.example.prospeccionautovend.ui.resumen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumenFragment extends Fragment {
    ListView listaResumen;
    TextView listaTexto;
    private ResumenViewModel resumenViewModel;
    private String idProspectador;
    /**
     * Scratch fields overwritten for each array element in the loop; after it only the last
     * element's values remain.
     */
    String fase, clientes, bandera;
    JSONArray informacion = new JSONArray();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The ViewModel is scoped to this fragment; its text is observed below, but the callback
        // ignores the value, so nothing on screen depends on it.
        resumenViewModel =
                ViewModelProviders.of(this).get(ResumenViewModel.class);
        View root = inflater.inflate(R.layout.fragment_seguimiento_resumen, container, false);
        resumenViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {

            }
        });

        listaResumen = root.findViewById(R.id.lista_resumen);
        listaTexto = root.findViewById(R.id.textViewLista);

        // Static value shared with UbicacionFragment; it must be set there before this view is
        // created, because it goes straight into the form body.
        idProspectador = UbicacionFragment.idProspectadorG;

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador",idProspectador)
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/resumen-seguimiento.php"))
                .post(formBody)
                .build();

        // Default labels, each ending in the count 0, which is what shows for any phase the server
        // does not report.
        String[] lista = new String[]{
                "1.CARTERA PROSPECTOS: 0",
                "2.PRESENTACION NEGOCIO: 0",
                "3.PROPUESTA ADHOC: 0",
                "4.ACEPTACION: 0",
                "5.CONTRATO: 0",
                "6.ALTA: 0",
                "7.INSTALACION MAQUINA: 0",
                "8.LLENADO MAQUINA: 0",
                "12. RECHAZADOS: 0"
        };

        try {
            // execute() runs the call on the calling thread, so the list is filled before root is
            // returned.
            Response respuesta = client.newCall(request).execute();
            String res = respuesta.body().string();
            // A body that is not a JSON array, or an element missing a key, throws JSONException
            // into the same catch as a network failure.
            informacion = new JSONArray(res);
            for(int i = 0;i < informacion.length();i++){
                JSONObject objetoLista = informacion.getJSONObject(i);
                fase = objetoLista.getString("fase");
                clientes = objetoLista.getString("clientes");
                // Each recognised fase code picks one label by array index; codes not listed are
                // skipped.
                if (fase.equals("1")) {
                    // replaceAll strips every '0' from the label, which drops the placeholder
                    // count, and then the server count is appended: fase "1" with clientes "7"
                    // gives "1.CARTERA PROSPECTOS: 7".
                    lista[0] = lista[0].replaceAll("0","") + clientes;
                } else if(fase.equals("2")){
                    lista[1] = lista[1].replaceAll("0","") + clientes;
                }else if(fase.equals("3")){
                    lista[2] = lista[2].replaceAll("0","") + clientes;
                }else if(fase.equals("4")){
                    lista[3] = lista[3].replaceAll("0","") + clientes;
                }else if(fase.equals("5")){
                    lista[4] = lista[4].replaceAll("0","") + clientes;
                }else if(fase.equals("6")){
                    lista[6] = lista[6].replaceAll("0","")+ clientes;
                }else if(fase.equals("7")){
                    lista[5] = lista[5].replaceAll("0","")+ clientes;
                }else if(fase.equals("8")){
                    lista[7] = lista[7].replaceAll("0","") + clientes;
                }else if(fase.equals("12")){
                    lista[8] = lista[8].replaceAll("0","") + clientes;
                }
            }
            // Each label goes into the textViewLista view of a lista_resumen row; the adapter is
            // set only after the whole array has been read.
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(),R.layout.lista_resumen,R.id.textViewLista,lista);
            listaResumen.setAdapter(adaptador);
        }catch (IOException | JSONException e){
            // On failure the list stays without an adapter, and the user is told.
            e.printStackTrace();
            Toast.makeText(getContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        return root;
    }
}
