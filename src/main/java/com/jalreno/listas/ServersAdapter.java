/*
 * Row adapter for the server list that shows each server's name, a colour for its connection
 * state, an auto-connect checkbox and a country flag. State and connection actions go through the
 * service held by MainActivity, reached with getC(). Tapping a row leaves a connected or failed
 * server and connects one that is neither. The checkbox saves the server's auto-connect choice and
 * confirms it with a toast.
 */
package com.jalreno.listas;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.gui.annotations.Adapter;
import com.util.gui.annotations.Holder;
import com.util.gui.common.AdaptadorCheck;
import com.util.gui.common.HolderList;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.chat.Chat;
import com.jalreno.dao.tablas.Servidor;

import java.util.List;

@Adapter(holder = ServersAdapter.ServidorHolder.class, layout = R.layout.server_row)
public class ServersAdapter extends AdaptadorCheck<Servidor, ServersAdapter.ServidorHolder, MainActivity>
{
  public ServersAdapter(MainActivity context, int textViewResourceId, List<Servidor> objects)
  {
    super(context, textViewResourceId, objects);
  }

  @Override
  public View rellenarVista(final Servidor servidor, ServidorHolder holder, int position)
  {
    holder.txtNombre.setText(servidor.nombre);

    // Status colour and click handling are set only while the service is bound; otherwise the row
    // is shown as a new one: disconnected, with no click handling.
    if (getC().isBinded())
    {
      // The chat is looked up by host; null means the server has no chat yet and is drawn as
      // disconnected.
      final Chat c = getC().getService().getChat(servidor.host);

      if(c != null)
      {
        // The error check comes first, so a server with an error shows the error colour even if
        // conectado is also true.
        if(c.getServidor().error != null)
        {
          holder.color.setBackgroundColor(getC().getResources().getColor(R.color.error));
        }
        else if(c.getServidor().conectado)
        {
          holder.color.setBackgroundColor(getC().getResources().getColor(R.color.conectado));
        }       
        else
        {
          holder.color.setBackgroundColor(getC().getResources().getColor(R.color.conectando));                       
        }
      }
      else
      {
        holder.color.setBackgroundColor(getC().getResources().getColor(R.color.desConectado));
      }
      
      // c was fetched when the row was drawn, so a chat created later is not seen by this listener
      // until the row is drawn again; its error and conectado fields, though, are read at click
      // time.
      holder.layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if(c != null)
          {
            if(c.getServidor().error != null)
            {
              getC().getService().salirServer(c.getServidor());
            }
            else if(c.getServidor().conectado)
            {
              getC().getService().salirServer(c.getServidor());
            }
            else
            {
              // Connects with the Servidor reloaded by host through Servidor.getByHost rather than
              // with the row's own object.
              getC().getService().conectar(Servidor.getByHost(servidor.host));              
            }
          }
          else
          {
            getC().getService().conectar(Servidor.getByHost(servidor.host));
          }
        }
      });
    }
    else
    {
      holder.color.setBackgroundColor(getC().getResources().getColor(R.color.desConectado));
      // Removing the listener and the clickable state keeps a row drawn earlier while bound from
      // still acting on taps.
      holder.layout.setOnClickListener(null);
      holder.layout.setClickable(false);
    }
    
    // The old listener is removed first so that setChecked on a reused row does not fire it and
    // save the value onto the previously shown server.
    holder.chkServer.setOnCheckedChangeListener(null);
    holder.chkServer.setChecked(servidor.conectar);
    holder.chkServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // The new value is saved through setValue and update before the toast is shown.
        servidor.setValue(isChecked);
        servidor.update();
        if(isChecked)
        {
          Toast.makeText(getC(), R.string.autoconectarYes, Toast.LENGTH_SHORT).show();
        }
        else
        {
          Toast.makeText(getC(), R.string.autoconectarNo, Toast.LENGTH_SHORT).show();          
        }
      }
    });

    // The flag image is cleared when getBandera returns null.
    if(servidor.getBandera() != null)
    {
      holder.imgPais.setImageResource(servidor.getBandera().getImg());
    }
    else
    {
      // Clearing the image keeps a row drawn earlier for another server from showing that server's
      // flag.
      holder.imgPais.setImageDrawable(null);
    }

    return holder.getLayout();
  }
  
  public static class ServidorHolder extends HolderList
  {
    @Holder(id = R.id.chkServer)
    public CheckBox chkServer;
    @Holder(id = R.id.txtNombre)
    public TextView txtNombre;
    @Holder(id = R.id.colorView)
    public View color;
    @Holder(id = R.id.imgPais)
    public ImageView imgPais;
  
  }
}
