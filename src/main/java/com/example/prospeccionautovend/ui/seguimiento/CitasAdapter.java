/*
 * RecyclerView adapter that lists appointments of type ClienteCita2.ClienteCita_2, one
 * costumlist_cita2 row each, showing id, appointment type, day, hour and observations. Each row's
 * button opens seguimientoInserta. It passes the prospector id from UbicacionFragment's static
 * field, the row's appointment id, and the extra paramReagendarBotton set to "1".
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import java.util.List;

public class CitasAdapter extends RecyclerView.Adapter<CitasAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount reads its size, so the list must not be null when
     * RecyclerView asks for the count.
     */
    List<ClienteCita2.ClienteCita_2> citas_list;
    Context context;
    /**
     * One field for the whole adapter, refreshed on every bind; click handlers read it when
     * clicked, so they send the value from the latest bind.
     */
    String idProspectador;

    public CitasAdapter(Context context, List<ClienteCita2.ClienteCita_2> citas_list) {
        this.context =  context;
        this.citas_list = citas_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.costumlist_cita2, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Binding is skipped for a null or empty list; with a non-empty list, RecyclerView only
        // binds positions below getItemCount.
        if (citas_list != null && citas_list.size()>0){

            // model is captured by the click listener below, so each row's button sends its own
            // appointment id.
            ClienteCita2.ClienteCita_2 model = citas_list.get(position);

            holder.txtid.setText(model.getId());
            holder.txtcita.setText(model.getTipo_cita());
            holder.txtdia.setText(model.getDia());
            holder.txthora.setText(model.getHora());
            holder.txtobs.setText(model.getObservaciones());

            idProspectador = UbicacionFragment.idProspectadorG;

            holder.actualiza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent seguimiento_interno2 = new Intent(view.getContext(), seguimientoInserta.class);
                    seguimiento_interno2.putExtra("idProspectador",idProspectador);
                    seguimiento_interno2.putExtra("id",model.getId());
                    seguimiento_interno2.putExtra("paramReagendarBotton","1");
                    // The intent is built from the clicked view's context but started through the
                    // context given to the constructor.
                    context.startActivity(seguimiento_interno2);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return citas_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtid,txtcita,txtdia,txthora,txtobs,txtidpros;
        Button actualiza;

        public ViewHolder(View itemView) {
            super(itemView);

            txtid = itemView.findViewById(R.id.txtid);
            txtcita = itemView.findViewById(R.id.txtcita);
            txtdia = itemView.findViewById(R.id.txtdia);
            txthora = itemView.findViewById(R.id.txthora);
            txtobs= itemView.findViewById(R.id.txtobs);
            actualiza = itemView.findViewById(R.id.update);

        }
    }
}
