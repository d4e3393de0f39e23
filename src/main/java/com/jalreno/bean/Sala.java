/*
 * Represents a channel on a Chat connection as a drawer and pager item. It holds the name, the
 * user count and topic given at creation, an optional member list and a bounded message history.
 * Its id has the form "server#channel", sending goes through the Chat, and the local copy of a
 * sent line is recorded through chat.onMensaje under that id. soyOp reads the member list to tell
 * whether our nick has operator status, and isPro is always false.
 */
package com.jalreno.bean;

import android.content.Context;
import android.os.Bundle;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.util.gui.common.IFiltro;
import com.util.gui.common.PagerItem;
import com.util.gui.drawer.DrawerItemImg;
import com.jalreno.R;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.chat.Chat;
import com.jalreno.drawers.AdapterDrawerIzquierda;

import java.util.ArrayList;
import java.util.List;

@AdapterItem(holder = AdapterDrawerIzquierda.HolderSala.class, layout = R.layout.drawer_sub_item)
public class Sala extends DrawerItemImg implements PagerItem, ChildItem, IDestino, IFiltro {
	
	/**
	 * The count given at construction is kept apart from usuariosList, which stays null until
	 * something assigns it.
	 */
	public int usuarios;
	public String topic;
	public Mensajes mensajes = new Mensajes();
	public Chat chat;
	public List<Usuario> usuariosList;
	
	public Sala(String nombre, int usuarios, String topic, Chat chat) {
		super(nombre, R.drawable.ic_action_chat);
		this.topic = topic;
		this.usuarios = usuarios;
		this.chat = chat;
	}
	
	@Override
	public String getId() {
		return getId(chat, nombre);
	}
	
	public static String getId(Chat c, String canal) {
		return c.getServer() + "#" + canal;
	}
	
	@Override
	public String getTitle() {
		return nombre;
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
		// Falls back to a fixed label when no name was given.
		return nombre != null ? nombre : "unkwonw room";
	}
	
	public void enviarMensaje(Context c, String msg) {
		enviarMensaje(c, msg, true);
	}
	
	@Override
	public void enviarMensaje(Context c, String msg, boolean agregarMensaje) {
		chat.sendMessage(nombre, msg);
		if (agregarMensaje) {
			// Unlike Privado, the local copy is routed by the full "server#channel" id rather than
			// by the bare name.
			chat.onMensaje(getId(), new Mensaje(c, chat.getUsuario(chat.getNick()), msg, true));
		}
	}

	/**
	 * Finds our own nick among the members by full name and returns that member's op flag. It
	 * returns false when the list is null or our nick is absent. The loop walks a copy, so changes
	 * made to usuariosList meanwhile do not disturb the iteration.
	 */
	public boolean soyOp() {
		boolean op = false;
		if (usuariosList != null) {
			for (Usuario u : new ArrayList<Usuario>(usuariosList)) {
				if (u.getNombre().equals(chat.getNick())) {
					op = u.op;
					break;
				}
			}
		}
		return op;
	}

	@Override
	public Chat getChat() {
		return chat;
	}

	@Override
	public boolean isPro() {
		return false;
	}

}
