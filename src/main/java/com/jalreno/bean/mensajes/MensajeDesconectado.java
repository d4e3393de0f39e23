/*
 * Info line saying a user disconnected: the nick without its marker, followed by the localized
 * desconectado text. The reason is kept separately in razon and is not part of the text.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeDesconectadoHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeDesconectado implements IMensaje<String> {

	public String mensaje, razon;

	public MensajeDesconectado(String usuario, String razon, Context c) {
		super();
		this.mensaje = Usuario.getNick(usuario) + " " + c.getString(R.string.desconectado);
		this.razon = razon;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}

}
