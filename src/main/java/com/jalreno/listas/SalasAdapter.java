/*
 * List adapter for chat rooms that reads its sort order and display options from PrefHelper once,
 * in the constructor, so later preference changes need a new adapter. The sort uses the inherited
 * comparator field compa, wrapped in ComparadorInverso when reversed. rellenarVista fills one
 * row's holder from a Sala and returns the row layout.
 */
package com.jalreno.listas;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.gui.annotations.Adapter;
import com.util.gui.annotations.Holder;
import com.util.gui.common.AdaptadorFilter;
import com.util.gui.common.HolderList;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.drawers.comparadores.ComparadorInverso;
import com.jalreno.drawers.comparadores.salas.SalaComparadorNombre;
import com.jalreno.drawers.comparadores.salas.SalaComparadorUsuarios;
import com.jalreno.helper.PrefHelper;

import java.util.List;

@Adapter(layout = R.layout.sala_row, holder = SalasAdapter.SalasHolder.class)
public class SalasAdapter extends AdaptadorFilter<Sala, SalasAdapter.SalasHolder, MainActivity>
{
  public SalasAdapter(MainActivity context, int textViewResourceId, List<Sala> objects)
  {
    super(context, textViewResourceId, objects);
    // Ordering 0 sorts by name, any other value by user count; with the defaults ("1" and "1") the
    // user-count comparator ends up wrapped in ComparadorInverso with asce false.
    if(PrefHelper.getOrdenacion(context) == 0)
    { 
      compa = new SalaComparadorNombre();
    }
    else
    {
      compa = new SalaComparadorUsuarios();
    }
    
    if(PrefHelper.getAscDes(context) == 1)
    {
      compa = new ComparadorInverso<Sala>(compa);
      asce = false;
    }
    // Field initializers run right after super and before these lines, so the true defaults below
    // never overwrite the preference values read here.
    mostrarTopics = PrefHelper.getMostrarTopics(context);
    mostrarServidor = PrefHelper.getMostrarServers(context);
  }

  public boolean mostrarTopics = true;
  public boolean mostrarServidor = true;
  
  @Override
  public View rellenarVista(Sala sala, SalasHolder holder, int position)
  {
    // A null filtroTxt means no active filter; otherwise the name goes through colorBackground.
    if(filtroTxt == null)
    {
      holder.txtNombre.setText(sala.getNombre());
    }
    else
    {
      holder.txtNombre.setText(colorBackground(sala.getNombre()));
    }
    
    if(mostrarTopics)
    {
      holder.txtTopic.setText(sala.topic);
    }
    else
    {
      // With topics hidden, the topic is cut to 20 characters and "..." is always appended, so
      // "hola" becomes "hola...".
      if(sala.topic.length() > 20)
        holder.txtTopic.setText(sala.topic.substring(0,20) + "...");
      else
        holder.txtTopic.setText(sala.topic.substring(0,sala.topic.length()) + "...");
    }
    
    if(mostrarServidor)
    {
      holder.lytServidor.setVisibility(View.VISIBLE);
      holder.txtServidor.setText(sala.chat.getServidor().getNombre());
    }
    else
    {
      holder.lytServidor.setVisibility(View.GONE);      
    }
    
    // The user count is shown through String.valueOf, since setText with a bare int would be read
    // as a resource id.
    holder.txtNumero.setText(String.valueOf(sala.usuarios));
    
    return holder.getLayout();
  }
  
  
  public static class SalasHolder extends HolderList
  {
    @Holder(id = R.id.txtNombre)
    public TextView txtNombre;
    @Holder(id = R.id.txtTopic)
    public TextView txtTopic;
    @Holder(id = R.id.txtServidor)
    public TextView txtServidor;
    @Holder(id = R.id.txtNumero)
    public TextView txtNumero;
    @Holder(id = R.id.lytServidor)
    public LinearLayout lytServidor;
  }

}
