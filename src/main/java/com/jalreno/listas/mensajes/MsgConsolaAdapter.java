/*
 * Console variant of the message adapter; every row is bound by MensajesAdapter, as for rooms and
 * privates.
 */
package com.jalreno.listas.mensajes;

import com.jalreno.MainActivity;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Server;
import com.jalreno.listas.MensajesAdapter;

import java.util.List;

public class MsgConsolaAdapter extends MensajesAdapter {

	public MsgConsolaAdapter(MainActivity ctx, int resource, Server server, List<IMensaje> objects) {
		super(ctx, resource, objects);
	}

}
