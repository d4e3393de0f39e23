/*
 * Info line for a user leaving: the marker-stripped nick plus the localized exit text. The given
 * reason stays in razon, outside the text.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeExitHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeExit implements IMensaje<String> {

	public String mensaje, razon;

	public MensajeExit(String usuario, String razon, Context c) {
		this.mensaje = Usuario.getNick(usuario) + " " + c.getString(R.string.exit);
		this.razon = razon;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

}
