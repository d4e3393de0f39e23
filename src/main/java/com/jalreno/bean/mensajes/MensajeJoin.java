/*
 * Info line for a user joining: the marker-stripped nick plus the localized unido text. The raw
 * nick is kept, and getUsuario returns it stripped.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeJoinHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeJoin implements IMensaje<String> {

	public String mensaje, usuario;

	public MensajeJoin(String usuario, Context c) {
		super();
		this.mensaje = Usuario.getNick(usuario) + " " + c.getString(R.string.unido);
		this.usuario = usuario;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

	public String getUsuario() {
		return Usuario.getNick(usuario);
	}

}
