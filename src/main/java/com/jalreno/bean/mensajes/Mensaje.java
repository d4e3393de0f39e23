/*
 * Holds one chat text line: its author, the text turned into a Spannable by SmileHelper at
 * construction, the creation time in milliseconds, and whether we sent it. Mensajes counts only
 * this type as unread.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;
import android.text.Spannable;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Usuario;
import com.jalreno.helper.SmileHelper;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeSalaHolder.class, layout = R.layout.mensaje_sala_row)
public class Mensaje implements IMensaje<Spannable> {
	
	public Usuario usuario;
	public Spannable mensaje;

	public long timestamp;
	public boolean mio;

	public Mensaje(Context c, Usuario usuario, String mensaje, boolean mio) {
		super();
		this.usuario = usuario;
		this.mensaje = SmileHelper.getSmiledText(c, mensaje);
		this.timestamp = System.currentTimeMillis();
		this.mio = mio;
	}

	@Override
	public Spannable getMensaje() {
		return mensaje;
	}
	
	/**
	 * Returns the author's nick without the pro marker.
	 */
	public String getUsuario() {
		return usuario.getNick();
	}

}
