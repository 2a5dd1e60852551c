/*
 * Builds the client list screen. It reads the prospector id left in UbicacionFragment's static
 * fields and posts it to the server's client endpoint. Each JSON object in the reply becomes a
 * clientesRepositorio row, and the rows go to clientesRepositorioAdapter. Text typed in the search
 * box is passed to the adapter's filter. The two row buttons open detalleClientes or
 * ubicacionClientes with the client's id and name, after showing a shared progress dialog that
 * onStop and onResume dismiss.
 */
package com.example.prospeccionautovend.ui.clientes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;
import com.example.prospeccionautovend.ui.ubicacion.ubicacionClientes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientesFragment extends Fragment {
    /**
     * One dialog is reused by both row buttons, and setCancelable(false) means the user cannot
     * close it, so the lifecycle methods below must dismiss it.
     */
    ProgressDialog progressDialog;
    private String idProspectador, correo;
    /**
     * Holds the parsed server reply. It stays an empty array if the request or parse fails before
     * the assignment.
     */
    JSONArray clientes = new JSONArray();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter keeps this same list object, so rows added after the adapter is built still
        // appear once it is attached.
        List<clientesRepositorio> clientesLista = new ArrayList<>();

        progressDialog= new ProgressDialog(getContext());
        // idProspectador must be set in UbicacionFragment before this view is created, because
        // FormBody.Builder.add rejects a null value.
        idProspectador=UbicacionFragment.idProspectadorG;
        correo= UbicacionFragment.correoG;

        ClientesViewModel clientesViewModel =
                ViewModelProviders.of(this).get(ClientesViewModel.class);
        View root = inflater.inflate(R.layout.clientes_lista, container, false);
        final EditText edittext = root.findViewById(R.id.ltSearch);

        //Recycler
        RecyclerView recyclerView= root.findViewById(R.id.cardList_clientes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final clientesRepositorioAdapter adapter= new clientesRepositorioAdapter(getContext(),clientesLista);

        //API REST
        OkHttpClient client=new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("prospectador", idProspectador)
                .build();
        Request request=new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-prospeccion.php"))
                .post(body)
                .build();
        try {
            // execute() blocks until the reply arrives, so the list is complete before setAdapter
            // runs below.
            Response response=client.newCall(request).execute();
            String result= response.body().string();
            clientes= new JSONArray(result);
            // Every element needs all seven keys, because getString throws JSONException on a
            // missing one. Rows added before such an element stay in the list.
            for(int i=0;i<clientes.length();i++){
                JSONObject objet= clientes.getJSONObject(i);
                String nombre=objet.getString("nombre");
                String pot=objet.getString("potencial");
                String estatus=objet.getString("estatus");
                String giro=objet.getString("giro");
                String idCliente=objet.getString("idCliente");
                String direccion=objet.getString("direccion");
                String fase=objet.getString("nombreFase");
                // A JSON null comes back from getString as the text "null", which is shown as "0".
                // For example "null" becomes "0", while "1500" stays "1500".
                String potencial;if(pot.equals("null")){potencial="0";}else{potencial=pot;};
                clientesLista.add(new clientesRepositorio(nombre,estatus,potencial,giro,idCliente,direccion,fase));
            }
        }catch (IOException | JSONException e) {e.printStackTrace();
            Toast.makeText(getContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();}

        adapter.setOnItemClickListener(new clientesRepositorioAdapter.OnItemClickListener() {
            @Override
            public void btnDetalleClick(int position) {
                Intent intent= new Intent(getContext(), detalleClientes.class);
                progressDialog.setMessage("Obteniendo Datos...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // adapter.getItem reads the filtered list, so the position matches the tapped row
                // even while a search is active.
                intent.putExtra("razonSocial", adapter.getItem(position).getRazon());
                intent.putExtra("idCliente", adapter.getItem(position).getIdCliente());
                startActivity(intent);
            }

            @Override
            public void btnUbicacionClick(int position) {
                progressDialog.setMessage("Obteniendo Ubicaci\u00f2n...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Intent intent2= new Intent(getContext(), ubicacionClientes.class);
                intent2.putExtra("razonSocial", adapter.getItem(position).getRazon());
                intent2.putExtra("idCliente", adapter.getItem(position).getIdCliente());
                startActivity(intent2);
            }
        });


        recyclerView.setAdapter(adapter);

        //BUSQUEDA DE CLIENTES
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke starts a new filtering pass, and an empty box brings back the
                // full list.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return root;
    }

    @Override
    public void onStop() {
        // Clears the dialog shown by a row button once the launched activity covers this fragment.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        // Also dismissed on resume, so a dialog still showing when the user returns is cleared.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onResume();
    }

    protected void onPostExecute(Void result) {
        if (isAdded()) {
            String app_name = getResources().getString(R.string.app_name);
        }
    }
}
