/*
 * Represents one server connection as a drawer and pager item, whose id and title are both its
 * name, the host when built from a Servidor row. It carries the server's own message history and
 * the Servidor row it came from, if any. Connection state is held in plain public fields: the
 * connected flag, the auto-connect flag and the last error text.
 */
package com.jalreno.bean;

import android.os.Bundle;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.util.gui.common.PagerItem;
import com.util.gui.drawer.DrawerItemImg;
import com.jalreno.R;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.drawers.AdapterDrawerIzquierda;

@AdapterItem(holder = AdapterDrawerIzquierda.HolderServidor.class, layout = R.layout.drawer_usuario)
public class Server extends DrawerItemImg implements ChildItem, PagerItem {
	
	public Mensajes mensajes = new Mensajes();
	public Servidor s;
	public boolean conectado, autoconectar;
	public String error;

	public Server(String nombre, boolean autoconectar) {
		super(nombre, R.drawable.ic_action_cloud);
		this.autoconectar = autoconectar;
	}
	
	/**
	 * Uses the row's host as the name and its conectar flag as autoconectar, then keeps the row.
	 */
	public Server(Servidor s) {
		this(s.host, s.conectar);
		this.s = s;
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public String getNombre() {
		return nombre;
	}
	
	@Override
	public String getId() {
		return nombre;
	}

	@Override
	public String getTitle() {
		return nombre;
	}

	@Override
	public void getParams(Bundle args) {
	}

}
