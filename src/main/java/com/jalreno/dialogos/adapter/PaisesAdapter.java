/*
 * Binds each Bandera of a list to a pais_row view. The @Adapter annotation names the holder and
 * the layout, PaisHolder's @Holder fields map to that layout's views, and rellenarVista fills them
 * for one item.
 */
package com.jalreno.dialogos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.gui.annotations.Adapter;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Adaptador;
import com.util.gui.common.HolderList;
import com.jalreno.R;
import com.jalreno.bean.Bandera;

import java.util.List;

@Adapter(holder=PaisesAdapter.PaisHolder.class,layout=R.layout.pais_row)
public class PaisesAdapter extends Adaptador<Bandera,PaisesAdapter.PaisHolder,Context>{

	public PaisesAdapter(Context c, int textViewResourceId,List<Bandera> lista) {
		super(c, textViewResourceId,lista);
	}

	
	public static class PaisHolder extends HolderList{
		
		@Holder(id=R.id.txtNombre)
		public TextView txtNombre;
		
		@Holder(id=R.id.imgPais)
		public ImageView imgPais;
	}


	@Override
	public View rellenarVista(Bandera i, PaisHolder h, int pos) {
		h.txtNombre.setText(i.getDescripcion());
		h.imgPais.setImageResource(i.getImg());
		return h.getLayout();
	}
	
	
}
