/*
 * Notice of ignoring or un-ignoring a user; the flag picks hasIgnorado or hasDesIgnorado. The text
 * ends with a space and contains no nick. The affected nick is kept raw, and getUsuario returns it
 * without its marker.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeIgnoradoHolder.class, layout = R.layout.mensaje_expulsado_row)
public class MensajeIgnore implements IMensaje<String> {
	
	public String mensaje, nick;

	public MensajeIgnore(String nick, Context c, boolean ignored) {
		super();
		if (ignored) {
			this.mensaje = c.getString(R.string.hasIgnorado) + " ";
		} else {
			this.mensaje = c.getString(R.string.hasDesIgnorado) + " ";
		}
		this.nick = nick;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

	public String getUsuario() {
		return Usuario.getNick(nick);
	}

}
