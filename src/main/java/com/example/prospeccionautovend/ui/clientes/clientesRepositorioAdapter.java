/*
 * Displays clientesRepositorio rows in a RecyclerView, fills each card's text fields, shows one of
 * four status color images, and filters the rows by search text. Two list references are held:
 * listaOriginal keeps every row, while clientesList is what is shown, counted and returned by
 * getItem. The filter builds a new list from listaOriginal and swaps it into clientesList. Each
 * holder forwards its two button clicks, with the current adapter position, to the
 * OnItemClickListener set by the owner.
 */
package com.example.prospeccionautovend.ui.clientes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.R;

import java.util.ArrayList;
import java.util.List;

public class clientesRepositorioAdapter extends RecyclerView.Adapter<clientesRepositorioAdapter.ClientesHolder> {
    private Context mCtx;
    private OnItemClickListener mListener;
    private List<clientesRepositorio> clientesList, listaOriginal;

    public clientesRepositorioAdapter(Context mCtx, List<clientesRepositorio> clientesList) {
        this.mCtx = mCtx;
        this.clientesList = clientesList;
        // Both fields start as the same list, and listaOriginal is kept unchanged as the full set
        // to filter from.
        this.listaOriginal = clientesList;
    }

    /**
     * The positions passed in index the currently shown list, which may be filtered.
     */
    public interface OnItemClickListener{
        void btnDetalleClick(int position);
        void btnUbicacionClick(int position);
    }

    /**
     * Must be called before the RecyclerView creates holders, because each holder captures
     * mListener when it is built, so a later call does not reach existing rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }

    @NonNull
    @Override
    public ClientesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(mCtx);
        View view= inflater.inflate(R.layout.fragment_clientes,null);
        ClientesHolder holder=new ClientesHolder(view, mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientesHolder holder, int position) {
        // When a search is active clientesList is the filtered list, so position indexes the shown
        // rows, not listaOriginal.
        clientesRepositorio lista =clientesList.get(position);

        holder.Txtnombre.setText("RAZ\u00d3N SOCIAL: "+lista.getRazon());
        holder.Txtestatus.setText(lista.getEstatus());
        holder.Txtventa.setText(lista.getPotencial());
        holder.Txtgiro.setText(lista.getGiro());
        holder.TxtId.setText("ID: "+lista.getIdCliente());
        holder.TxtDireccion.setText("DIRECCI\u00d3N: "+lista.getDireccion());
        holder.TxtFase.setText("FASE: "+lista.getNombreFase());

        //COLOREO SEGUN ESTATUS
        if(Integer.parseInt(holder.Txtestatus.getText().toString())==1){
            // Every branch hides the other three images, because a recycled holder may still show
            // the color of the row it displayed before.
            holder.colorRojo.setVisibility(View.VISIBLE);
            holder.Txtestatus.setVisibility(View.INVISIBLE);
            holder.colorAmarillo.setVisibility(View.GONE);
            holder.colorVerde.setVisibility(View.GONE);
            holder.colorNegro.setVisibility(View.GONE);
        }else if(Integer.parseInt(holder.Txtestatus.getText().toString())<=10 && Integer.parseInt(holder.Txtestatus.getText().toString())>1){
            holder.colorAmarillo.setVisibility(View.VISIBLE);
            holder.Txtestatus.setVisibility(View.INVISIBLE);
            holder.colorRojo.setVisibility(View.GONE);
            holder.colorVerde.setVisibility(View.GONE);
            holder.colorNegro.setVisibility(View.GONE);
        }else if(Integer.parseInt(holder.Txtestatus.getText().toString())==11){
            holder.colorVerde.setVisibility(View.VISIBLE);
            holder.Txtestatus.setVisibility(View.INVISIBLE);
            holder.colorAmarillo.setVisibility(View.GONE);
            holder.colorRojo.setVisibility(View.GONE);
            holder.colorNegro.setVisibility(View.GONE);
        }else{
            holder.colorNegro.setVisibility(View.VISIBLE);
            holder.Txtestatus.setVisibility(View.INVISIBLE);
            holder.colorAmarillo.setVisibility(View.GONE);
            holder.colorVerde.setVisibility(View.GONE);
            holder.colorRojo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return clientesList.size();
    }

    /**
     * Reads the shown list, so it matches the positions the holders report.
     */
    public clientesRepositorio getItem(int position){
        return clientesList.get(position);
    }

    //filtrado de datos
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Charstring=charSequence.toString();
                // This runs on a worker thread, so the displayed list changes only in publishResults.
                List<clientesRepositorio> resultado;
                // An empty query resets the result to listaOriginal itself, not a copy.
                if (Charstring.isEmpty()){
                    resultado=listaOriginal;
                }else{
                    List<clientesRepositorio> filterList= new ArrayList<>();
                    // razon, direccion and nombreFase are compared case-insensitively, while
                    // potencial, giro and idCliente are matched against the raw query. Example:
                    // "centro" matches a direccion "Av. Centro", but it matches a giro "Centro"
                    // only when typed as "Centro".
                    String CharstringLower=Charstring.toLowerCase();

                    for (clientesRepositorio Clientes: listaOriginal){
                        if (Clientes.getPotencial().contains(Charstring) ||
                                Clientes.getGiro().contains(Charstring) ||
                                Clientes.getRazon().toLowerCase().contains(CharstringLower) ||
                                Clientes.getIdCliente().contains(Charstring) ||
                                Clientes.getDireccion().toLowerCase().contains(CharstringLower) ||
                                Clientes.getNombreFase().toLowerCase().contains(CharstringLower)){
                            // A row that matches on several fields is still added only once, since
                            // the || chain stops at the first match.
                            filterList.add(Clientes);
                        }
                    }
                    resultado=filterList;
                }
                FilterResults filterResults= new FilterResults();
                filterResults.values=resultado;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. Only clientesList is replaced, so listaOriginal keeps
                // every row for later queries.
                clientesList=(List<clientesRepositorio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Built with the listener that was current at creation, it looks up the card's text views, its
     * buttons and the four color images.
     */
    class ClientesHolder extends RecyclerView.ViewHolder{
        TextView Txtnombre, Txtestatus, Txtventa, Txtgiro, TxtId, TxtDireccion, TxtFase;
        Button btnDetalle, btnUbicacion;
        ImageView colorVerde, colorRojo, colorAmarillo, colorNegro;

        public ClientesHolder(View itemView, OnItemClickListener listener){
            super(itemView);
            Txtnombre= itemView.findViewById(R.id.row_nombre);
            Txtestatus= itemView.findViewById(R.id.row_estatus);
            Txtventa= itemView.findViewById(R.id.row_venta);
            Txtgiro= itemView.findViewById(R.id.row_giro);
            TxtId= itemView.findViewById(R.id.row_idCliente);
            TxtDireccion= itemView.findViewById(R.id.row_direcion);
            TxtFase= itemView.findViewById(R.id.row_fase);

            btnDetalle= itemView.findViewById(R.id.row_botonDetalle);
            btnUbicacion= itemView.findViewById(R.id.row_botonUbicacion);
            colorVerde= itemView.findViewById(R.id.colorVerde);
            colorRojo= itemView.findViewById(R.id.colorRojo);
            colorAmarillo= itemView.findViewById(R.id.colorAmarillo);
            colorNegro= itemView.findViewById(R.id.colorNegro);

            btnDetalle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        // getAdapterPosition gives the row's position at click time, which shifts
                        // as filtering changes the list. NO_POSITION means the row currently has
                        // no position, for instance while it is being removed, and the click is
                        // then dropped.
                        int position= getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            listener.btnDetalleClick(position);
                        }
                    }
                }
            });

            btnUbicacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        // Uses the same guard as the detail button before passing the position to
                        // btnUbicacionClick.
                        int position= getAdapterPosition();
                        if (position!=RecyclerView.NO_POSITION){
                            listener.btnUbicacionClick(position);
                        }
                    }
                }
            });
        }
    }
}
