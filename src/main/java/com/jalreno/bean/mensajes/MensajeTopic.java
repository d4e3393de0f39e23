/*
 * Chat list item that holds a topic text exactly as given and shows it in the shared info row
 * layout, the same one MensajeSalido uses.
 */
package com.jalreno.bean.mensajes;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IMensaje;
import com.jalreno.listas.MensajesAdapter;

@AdapterItem(holder = MensajesAdapter.MensajeTopicHolder.class, layout = R.layout.mensaje_info_row)
public class MensajeTopic implements IMensaje<String> {
	public String mensaje;

	public MensajeTopic(String topic) {
		this.mensaje = topic;
	}

	@Override
	public String getMensaje() {
		return mensaje;
	}
}
