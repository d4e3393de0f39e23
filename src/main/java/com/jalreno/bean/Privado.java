/*
 * Represents a one-to-one conversation with a user on a Chat connection, shown as a drawer and
 * pager item. The inherited nombre holds the peer's full nick and serves both as the address for
 * sending and as the source of the id "server#nick". mensajes stores the history. Sending goes
 * through the Chat, which is also given the local copy of each sent line.
 */
package com.jalreno.bean;

import android.content.Context;
import android.os.Bundle;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.util.gui.common.PagerItem;
import com.util.gui.drawer.DrawerItemImg;
import com.jalreno.R;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.chat.Chat;
import com.jalreno.drawers.AdapterDrawerIzquierda;

@AdapterItem(holder = AdapterDrawerIzquierda.HolderPrivado.class, layout = R.layout.drawer_sub_item)
public class Privado extends DrawerItemImg implements PagerItem, ChildItem, IDestino {
	
	public Chat chat;
	public Usuario usuario;
	public Mensajes mensajes = new Mensajes();

	public Privado(Usuario usuario, Chat chat) {
		super(usuario.getNombre(), R.drawable.ic_action_chat);
		this.chat = chat;
		this.usuario = usuario;
	}
	
	@Override
	public String getId() {
		return getId(chat, nombre);
	}
	
	/**
	 * Builds "server#name"; for example, server "srv" and user "_1_abc" give "srv#_1_abc". The
	 * shape is the same as Sala.getId.
	 */
	public static String getId(Chat c, String usuario) {
		return c.getServer() + "#" + usuario;
	}
	
	@Override
	public String getTitle() {
		// The title shows the nick without its pro marker, while nombre keeps the marker.
		return usuario.getNick();
	}
	
	@Override
	public void getParams(Bundle args) {
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public String getNombre() {
		return nombre;
	}
	
	public void enviarMensaje(Context c, String msg) {
		enviarMensaje(c, msg, true);
	}
	
	/**
	 * Sends first. When agregarMensaje is true, a Mensaje flagged mio and authored by our own
	 * Usuario, looked up by our current nick, is passed to chat.onPrivado under the peer's bare
	 * name.
	 */
	@Override
	public void enviarMensaje(Context c, String msg, boolean agregarMensaje) {
		chat.sendMessage(nombre, msg);
		if (agregarMensaje) {
			chat.onPrivado(nombre, new Mensaje(c, chat.getUsuario(chat.getNick()), msg, true));
		}
	}

	/**
	 * Updates nombre and the Usuario together, so the sending address, the title and the id from
	 * getId all follow the new nick.
	 */
	public void setNick(String nick) {
		nombre = nick;
		usuario.setNick(nick);
	}

	@Override
	public Chat getChat() {
		return chat;
	}

	@Override
	public boolean isPro() {
		return usuario.isPro();
	}

}
