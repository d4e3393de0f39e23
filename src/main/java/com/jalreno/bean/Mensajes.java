/*
 * Keeps one conversation's history as a bounded list of IMensaje items plus an unread counter.
 * Only Mensaje instances count as unread, and the counter stops at 99. marcarLeidos resets the
 * counter, and clear empties both the list and the counter.
 */
package com.jalreno.bean;

import com.jalreno.bean.mensajes.Mensaje;

import java.util.ArrayList;
import java.util.List;

public class Mensajes {
	public static final int MAX_MENSAJES = 100;
	
	private List<IMensaje> mensajes = new ArrayList<IMensaje>();
	/**
	 * Counts Mensaje entries added since the last marcarLeidos or clear; it never exceeds 99.
	 */
	private int noLeidos;
	
	public void addMensaje(IMensaje m) {
		// Drops the oldest entry once the list holds MAX_MENSAJES, so it never holds more.
		if (mensajes.size() >= MAX_MENSAJES) {
			mensajes.remove(0);
		}
		mensajes.add(m);
		if (m instanceof Mensaje) {
			if (noLeidos < 99) {
				noLeidos++;
			}
		}
	}
	
	public List<IMensaje> getMensajes() {
		return mensajes;
	}
	
	public int getNoLeidos() {
		return noLeidos;
	}
	
	/**
	 * Returns "+" only when the counter sits at its cap of 99, which is MAX_MENSAJES - 1. Any
	 * lower count gives "".
	 */
	public String getMas99() {
		if (noLeidos == Mensajes.MAX_MENSAJES - 1) {
			return "+";
		} else {
			return "";
		}
	}
	
	public void marcarLeidos() {
		noLeidos = 0;
	}
	
	public void clear() {
		mensajes.clear();
		noLeidos = 0;
	}
	
}
