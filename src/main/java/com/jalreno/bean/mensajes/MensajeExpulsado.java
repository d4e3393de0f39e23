/*
 * Kick notice built from two nicks. The text starts with quien's nick, marker stripped, followed
 * by the localized expulsado string. nick is stored raw and returned stripped by getUsuario, and
 * motivo keeps the reason apart from the text.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeExpulsadoHolder.class, layout = R.layout.mensaje_expulsado_row)
public class MensajeExpulsado implements IMensaje<String> {

	public String mensaje, motivo, nick;

	public MensajeExpulsado(String quien, String nick, String motivo, Context c) {
		super();
		this.mensaje = Usuario.getNick(quien) + " " + c.getString(R.string.expulsado);
		this.nick = nick;
		this.motivo = motivo;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

	public String getUsuario() {
		return Usuario.getNick(nick);
	}

}
