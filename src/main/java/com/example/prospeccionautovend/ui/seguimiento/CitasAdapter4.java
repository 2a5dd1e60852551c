/*
 * RecyclerView adapter for ClienteCita4.ClienteCita_4 appointments, each shown in a
 * costumlist_cita2 row with id, type, day, hour and observations. Tapping a row's button launches
 * seguimientoInserta with the prospector id read from UbicacionFragment's static field, that row's
 * id, and the extra paramReagendarBotton4 set to "1". The key of that last extra is what differs
 * from the other two adapters.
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

public class CitasAdapter4 extends RecyclerView.Adapter<CitasAdapter4.ViewHolder> {

    /**
     * Kept by reference from the constructor; getItemCount calls size on it with no null check, so
     * it must be non-null.
     */
    List<ClienteCita4.ClienteCita_4> citas_list;
    Context context;
    /**
     * A single adapter-wide value, reassigned from the static field on every bind; clicks use
     * whatever it holds at the moment of the click.
     */
    String idProspectador;

    public CitasAdapter4(Context context, List<ClienteCita4.ClienteCita_4> citas_list) {
        this.context =  context;
        this.citas_list = citas_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses the costumlist_cita2 row layout, so the ViewHolder's findViewById lookups depend
        // on the ids in that layout.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.costumlist_cita2, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Nothing is bound for a null or empty list; RecyclerView only binds positions below
        // getItemCount, so get(position) stays in range.
        if (citas_list != null && citas_list.size()>0){

            // Captured by the click listener, which therefore sends this row's id rather than the
            // one from a later bind.
            ClienteCita4.ClienteCita_4 model = citas_list.get(position);

            holder.txtid.setText(model.getId());
            holder.txtcita.setText(model.getTipo_cita());
            holder.txtdia.setText(model.getDia());
            holder.txthora.setText(model.getHora());
            holder.txtobs.setText(model.getObservaciones());

            idProspectador = UbicacionFragment.idProspectadorG;

            holder.actualiza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent seguimiento_interno4 = new Intent(view.getContext(), seguimientoInserta.class);
                    seguimiento_interno4.putExtra("idProspectador",idProspectador);
                    seguimiento_interno4.putExtra("id",model.getId());
                    seguimiento_interno4.putExtra("paramReagendarBotton4","1");
                    // The launch goes through the constructor's context; the intent was built with
                    // the tapped view's context.
                    context.startActivity(seguimiento_interno4);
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
