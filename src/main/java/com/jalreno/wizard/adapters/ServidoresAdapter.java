/*
 * Binds each Servidor to a row that shows its name, a checkbox for its conectar flag and a country
 * flag image. A tap anywhere on the row toggles the checkbox. Every check change is written back
 * to the Servidor, saved with update(), and passed to the adapter's listener when one is set.
 */
package com.jalreno.wizard.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.gui.annotations.Adapter;
import com.util.gui.annotations.Holder;
import com.util.gui.common.AdaptadorCheck;
import com.util.gui.common.HolderList;
import com.jalreno.R;
import com.jalreno.dao.tablas.Servidor;

import java.util.List;

@Adapter(holder = ServidoresAdapter.ServidorHolder.class, layout = R.layout.servidor_row)
public class ServidoresAdapter extends AdaptadorCheck<Servidor, ServidoresAdapter.ServidorHolder,Context>
{
    public static class ServidorHolder extends HolderList
    {
        @Holder(id = R.id.txtNombre)
        public TextView txtNombre;

        @Holder(id = R.id.chkServer)
        public CheckBox chkServer;

        @Holder(id = R.id.imgPais)
        public ImageView imgPais;
    }

    public ServidoresAdapter(Context context, int textViewResourceId, List<Servidor> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View rellenarVista(final Servidor servidor, final ServidorHolder holder, int position)
    {
        holder.txtNombre.setText(servidor.nombre);

        // Toggling the checkbox fires the change listener set below, so row taps and checkbox taps
        // follow the same path.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.chkServer.toggle();
            }
        });

        // Rows are recycled, so the previous listener, which is bound to another Servidor, is
        // removed before setChecked. Otherwise restoring this row's state would write it into the
        // previous server.
        holder.chkServer.setOnCheckedChangeListener(null);
        holder.chkServer.setChecked(servidor.conectar);

        holder.chkServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each click saves at once through update(), not when the wizard finishes.
                servidor.setValue(isChecked);
                servidor.update();

                if(listener!=null)
                {
                    listener.onCheck(ServidoresAdapter.this,servidor,isChecked);
                }
            }
        });

        // A server without a flag clears the image, so a recycled row does not keep the previous
        // server's flag.
        if(servidor.getBandera()!=null)
            holder.imgPais.setImageResource(servidor.getBandera().getImg());
        else
            holder.imgPais.setImageDrawable(null);

        return holder.getLayout();
    }
}
