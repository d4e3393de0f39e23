/*
 * Progress row whose only content is the localized entrandoSala string, read once from the Context
 * at construction.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeEntrandoHolder.class, layout = R.layout.mensaje_progreso_row)
public class MensajeEntrando implements IMensaje<String> {

	public String mensaje;

	public MensajeEntrando(Context c) {
		super();
		this.mensaje = c.getString(R.string.entrandoSala);
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

}
