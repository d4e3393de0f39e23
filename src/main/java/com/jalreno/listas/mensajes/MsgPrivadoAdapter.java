/*
 * Private chat variant of the message adapter; all row binding comes from MensajesAdapter
 * unchanged.
 */
package com.jalreno.listas.mensajes;

import com.jalreno.MainActivity;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Privado;
import com.jalreno.listas.MensajesAdapter;

import java.util.List;

public class MsgPrivadoAdapter extends MensajesAdapter {

	public MsgPrivadoAdapter(MainActivity ctx, int resource, Privado privado, List<IMensaje> objects) {
		super(ctx, resource, objects);
	}

}
