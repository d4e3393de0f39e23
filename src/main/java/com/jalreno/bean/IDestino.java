/*
 * Describes a target that messages can be sent to, exposing its id, name, owning Chat and pro
 * flag. Privado and Sala implement it.
 */
package com.jalreno.bean;

import android.content.Context;

import com.jalreno.chat.Chat;

public interface IDestino {

	void enviarMensaje(Context c, String msg, boolean agregarMensaje);
	
	String getId();
	
	String getNombre();
	
	boolean isPro();
	
	Chat getChat();
}
