package com.jalreno.chat.pirc;

/**
 * El PircBot de pircbot 1.5.0 (org.jibble.pircbot) con la lista de usuarios de un canal en
 * nuestro propio User.
 */
public abstract class PircBot extends org.jibble.pircbot.PircBot {

	@Override
	protected final void onUserList(String channel, org.jibble.pircbot.User[] users) {
		User[] res = new User[users.length];
		for (int i = 0; i < users.length; i++)
			res[i] = new User(users[i]);
		onUserList(channel, res);
	}

	/**
	 * Llega una vez por canal al terminar la respuesta NAMES (366), con todos sus usuarios.
	 */
	protected void onUserList(String channel, User[] users) {
	}
}
