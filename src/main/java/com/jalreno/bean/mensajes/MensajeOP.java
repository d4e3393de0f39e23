/*
 * Notice of an operator change made by quien. After quien's marker-stripped nick, op true adds the
 * opAccion text and false adds deopAccion. The target nick is stored raw and returned stripped by
 * getUsuario.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeOPHolder.class, layout = R.layout.mensaje_expulsado_row)
public class MensajeOP implements IMensaje<String> {

	public String mensaje, nick;

	public MensajeOP(String quien, String nick, boolean op, Context c) {
		super();
		if (op) {
			this.mensaje = Usuario.getNick(quien) + " " + c.getString(R.string.opAccion);
		} else {
			this.mensaje = Usuario.getNick(quien) + " " + c.getString(R.string.deopAccion);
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
