/*
 * Room variant of the message adapter; all row binding comes from MensajesAdapter unchanged.
 */
package com.jalreno.listas.mensajes;

import com.jalreno.MainActivity;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Sala;
import com.jalreno.listas.MensajesAdapter;

import java.util.List;

public class MsgSalaAdapter extends MensajesAdapter {

	public MsgSalaAdapter(MainActivity ctx, int resource, Sala sala, List<IMensaje> objects) {
		super(ctx, resource, objects);
	}

}
