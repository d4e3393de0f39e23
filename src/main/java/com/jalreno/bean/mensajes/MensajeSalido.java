/*
 * Chat list item announcing that a user left. The text is built once at construction from the
 * user's nick and the localized "salido" string, and getMensaje returns it unchanged.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeSalidoHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeSalido implements IMensaje<String> {
	public String mensaje;

	public MensajeSalido(String usuario, Context c) {
		super();
		this.mensaje = Usuario.getNick(usuario) + " " + c.getString(R.string.salido);
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

}
