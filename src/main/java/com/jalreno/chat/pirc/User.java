/*
 * Wraps a pircbot User so the rest of the app sees only the nick and op status, both read straight
 * from the wrapped object.
 */
package com.jalreno.chat.pirc;

/**
 * A channel user: the nick without its mode prefix, and whether it is op.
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
