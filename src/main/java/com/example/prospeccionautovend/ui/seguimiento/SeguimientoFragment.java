/*
 * Builds the follow-up screen. It posts the prospector id, read from UbicacionFragment's static
 * fields, to a phase-buttons endpoint and makes the matching phase button visible for each
 * returned row. The request runs synchronously, so onCreateView does not return until the response
 * has been read or has failed. Each button shows the shared progressDialog and then starts its own
 * phase activity, and onStop dismisses that dialog again.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * Holds no state beyond the shared dialog and the last parsed response, both set in onCreateView.
 */
public class SeguimientoFragment extends Fragment {

    /**
     * Shared by every button listener; it is only assigned in onCreateView, so it stays null until
     * the view has been created.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced with the parsed server array on each successful onCreateView; it keeps its previous
     * value if the request or parsing fails.
     */
    JSONArray informacion = new JSONArray();

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        SeguimientoViewModel seguimientoViewModel =
                ViewModelProviders.of(this).get(SeguimientoViewModel.class);
        View root = inflater.inflate(R.layout.fragment_seguimiento, container, false);
        final TextView textView = root.findViewById(R.id.text_seguimiento);
        // The observer is bound to the view lifecycle, so it stops updating textView once the view
        // is destroyed, even though the ViewModel may live on.
        seguimientoViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });

        // Configured once here but only shown by the button listeners; because it is not
        // cancelable, only the dismiss in onStop closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Obteniendo Clientes...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // The loop below only ever sets VISIBLE, so any button whose phase is not returned keeps
        // the visibility the layout gives it.
        TextView textSinClientes = root.findViewById(R.id.textSinClientesAgregados);
        Button btnFase1 = root.findViewById(R.id.btnFase1);
        Button btnFase3 = root.findViewById(R.id.btnFase3);
        Button btnFase4 = root.findViewById(R.id.btnFase4);
        Button btnFase5 = root.findViewById(R.id.btnFase5);
        Button btnFase6 = root.findViewById(R.id.btnFase6);
        Button btnFase7 = root.findViewById(R.id.btnFase7);
        Button btnFase8 = root.findViewById(R.id.btnFase8);
        Button btnFase9 = root.findViewById(R.id.btnFase9);
        Button btnFase10 = root.findViewById(R.id.btnFase10);

        String idProspectador = UbicacionFragment.idProspectadorG;
        String correo = UbicacionFragment.correoG;

        OkHttpClient client = new OkHttpClient();

        // The form carries a single field, idProspectador, which is the value the endpoint uses to
        // choose whose phases to return.
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/botones-fases.php"))
                .post(formBody)
                .build();

        try {
            // execute() is the blocking OkHttp call, so the response is complete when it returns;
            // connection failures arrive as IOException.
            Response response = client.newCall(request).execute();

            String responseData = response.body().string();
            // The body must be a JSON array of objects with an ID_FASE string; any other shape
            // throws JSONException and jumps to the catch.
            informacion = new JSONArray(responseData);
            String fase;
            int i = 0;
            // Each row reveals one button by phase. For example, rows with ID_FASE "2" and "10"
            // show btnFase1, btnFase9 and btnFase10. Phase "2" maps to btnFase1, and "9" or "10"
            // shows both of the last two buttons. Any other value is skipped but still counted in
            // i.
            while (i < informacion.length()) {

                JSONObject row = informacion.getJSONObject(i);
                fase = row.getString("ID_FASE");

                if (fase.equals("2")) {
                    btnFase1.setVisibility(View.VISIBLE);
                } else if (fase.equals("3")) {
                    btnFase3.setVisibility(View.VISIBLE);
                } else if (fase.equals("4")) {
                    btnFase4.setVisibility(View.VISIBLE);
                } else if (fase.equals("5")) {
                    btnFase5.setVisibility(View.VISIBLE);
                } else if (fase.equals("6")) {
                    btnFase6.setVisibility(View.VISIBLE);
                } else if (fase.equals("7")) {
                    btnFase7.setVisibility(View.VISIBLE);
                } else if (fase.equals("8")) {
                    btnFase8.setVisibility(View.VISIBLE);
                } else if (fase.equals("9") || fase.equals("10")) {
                    btnFase9.setVisibility(View.VISIBLE);
                    btnFase10.setVisibility(View.VISIBLE);
                }

                i++;
            }

            // After the loop i equals the row count, so the empty-list text appears only for an
            // empty array, not for rows whose phases matched no button.
            if (i == 0) {
                textSinClientes.setVisibility(View.VISIBLE);
            }

        } catch (IOException | JSONException e) {
            // A failure part-way through the loop leaves the buttons already revealed visible. The
            // empty-list text stays hidden, and the toast is the only feedback.
            e.printStackTrace();
            Toast.makeText(getContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }


        // Each listener follows the same pattern: show the spinner, then start that phase's
        // activity. The spinner closes in onStop once the new activity covers this fragment.
        btnFase1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnFase1 opens cliente_fase2, which matches server phase "2" in the loop above.
                Intent intent = new Intent(getContext(), cliente_fase2.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase3.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase4.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase5.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase6.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase7.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase8.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        // btnFase9 and btnFase10 always become visible together, but each opens a different
        // activity.
        btnFase9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase9.class);
                progressDialog.show();
                startActivity(intent);
            }
        });
        btnFase10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clientes_fase10.class);
                progressDialog.show();
                startActivity(intent);
            }
        });


        return root;
    }

    @Override
    public void onStop() {
        // The null check covers the case where onCreateView never assigned the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }
}
