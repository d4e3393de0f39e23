/*
 * Chat list item that only records whether something has loaded. The annotation ties it to its
 * holder and layout in MensajesAdapter.
 */
package com.jalreno.bean.mensajes;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajePubliHolder.class, layout = R.layout.mensaje_publi)
public class MensajePubli implements IMensaje<Boolean> {
	public boolean cargado;
	@Override
	public Boolean getMensaje() {
		return cargado;
	}

}
