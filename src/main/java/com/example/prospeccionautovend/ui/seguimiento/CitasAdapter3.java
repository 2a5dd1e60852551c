/*
 * RecyclerView adapter for ClienteCita3.ClienteCita_3 appointments, filling each costumlist_cita2
 * row with id, appointment type, day, hour and observations. A row's button starts
 * seguimientoInserta with the prospector id from UbicacionFragment's static field, the row's id,
 * and the extra paramReagendarBotton3 set to "1". Only that extra's key tells this adapter's
 * launches apart from the other two adapters.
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

public class CitasAdapter3 extends RecyclerView.Adapter<CitasAdapter3.ViewHolder> {

    /**
     * Stored as given; getItemCount reads its size directly, so the list must be non-null whenever
     * RecyclerView queries the count.
     */
    List<ClienteCita3.ClienteCita_3> citas_list;
    Context context;
    /**
     * Shared by all rows and overwritten on each bind; the click handler reads the field at click
     * time, not at bind time.
     */
    String idProspectador;

    public CitasAdapter3(Context context, List<ClienteCita3.ClienteCita_3> citas_list) {
        this.context =  context;
        this.citas_list = citas_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Same row layout as CitasAdapter, so every id looked up in ViewHolder must exist in
        // costumlist_cita2.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.costumlist_cita2, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null or empty list binds nothing; otherwise position is always below the list size,
        // because RecyclerView derives positions from getItemCount.
        if (citas_list != null && citas_list.size()>0){

            // The listener below captures this local, so the id sent is the one shown in this row,
            // even after other rows bind.
            ClienteCita3.ClienteCita_3 model = citas_list.get(position);

            holder.txtid.setText(model.getId());
            holder.txtcita.setText(model.getTipo_cita());
            holder.txtdia.setText(model.getDia());
            holder.txthora.setText(model.getHora());
            holder.txtobs.setText(model.getObservaciones());

            idProspectador = UbicacionFragment.idProspectadorG;

            holder.actualiza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent seguimiento_interno3 = new Intent(view.getContext(), seguimientoInserta.class);
                    seguimiento_interno3.putExtra("idProspectador",idProspectador);
                    seguimiento_interno3.putExtra("id",model.getId());
                    seguimiento_interno3.putExtra("paramReagendarBotton3","1");
                    // Started through the constructor's context, while the intent itself was built
                    // with the clicked view's context.
                    context.startActivity(seguimiento_interno3);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return citas_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtid,txtcita,txtdia,txthora,txtobs;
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
