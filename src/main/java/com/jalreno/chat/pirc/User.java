package com.jalreno.chat.pirc;

/**
 * Un usuario de un canal: el nick sin el prefijo de modo y si es op.
 */
public class User {
	private org.jibble.pircbot.User u;

	public User(org.jibble.pircbot.User u) {
		this.u = u;
	}

	public String getNick() {
		return u.getNick();
	}

	public boolean isOp() {
		return u.isOp();
	}
}
