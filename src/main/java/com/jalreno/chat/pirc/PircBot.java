package com.jalreno.chat.pirc;

/**
 * El PircBot de pircbot 1.5.0 (org.jibble.pircbot) con la lista de usuarios de un canal en
 * nuestro propio User.
 */
public abstract class PircBot extends org.jibble.pircbot.PircBot {

	/**
	 * Servidores como InspIRCd ponen ':' ante el último parámetro de un MODE de canal
	 * ("MODE #c +o :nick"); pircbot 1.5.0 lo dejaría en el nick, así que le llega la línea sin él.
	 */
	@Override
	protected void handleLine(String line) {
		super.handleLine(line.matches(":\\S+ MODE \\S+ \\S+ .*") ? line.replaceFirst(" :(\\S+)$", " $1") : line);
	}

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
