/*
 * Rewrites some MODE lines before pircbot parses them and wraps each NAMES user list in this
 * package's User. The pircbot onUserList is final, so every list goes through the conversion.
 */
package com.jalreno.chat.pirc;

/**
 * pircbot's PircBot (org.jibble.pircbot), handing on a channel's user list as our own User.
 */
public abstract class PircBot extends org.jibble.pircbot.PircBot {

	/**
	 * Some servers put ':' before the last parameter of a channel MODE ("MODE #c +o :nick");
	 * pircbot would keep it in the nick, so the line reaches it without the ':'.
	 */
	@Override
	protected void handleLine(String line) {
		// Example: ":srv MODE #c +o :nick" becomes ":srv MODE #c +o nick"; a line with no final
		// ":word" passes unchanged.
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
	 * Called once per channel when the NAMES reply ends (366), with all its users.
	 */
	protected void onUserList(String channel, User[] users) {
	}
}
