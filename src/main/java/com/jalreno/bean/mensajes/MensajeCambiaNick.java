/*
 * Builds the info line for a nick change: the old and new nicks, markers stripped, around the
 * localized cambiaNick text. For example, "_1_abc" to "xyz" gives "abc <text> xyz". The raw new
 * nick is kept, and getUsuario returns it with the marker stripped.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeCambiaNickHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeCambiaNick implements IMensaje<String> {

	public String mensaje, usuario;
	
	public MensajeCambiaNick(String nickViejo, String nickNuevo, Context c) {
		this.mensaje = Usuario.getNick(nickViejo) + " " + c.getString(R.string.cambiaNick) + " " + Usuario.getNick(nickNuevo);
		this.usuario = nickNuevo;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

	public String getUsuario() {
		return Usuario.getNick(usuario);
	}
}
