/*
 * A second IRC user for the tests: a PircBot that connects to the local server on port 6667 as
 * soon as it is built. It keeps every raw line it receives before PircBot handles it, so esperar
 * can later wait for a line containing some text.
 */
package com.jalreno;

import org.jibble.pircbot.PircBot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other user in the tests: a plain PircBot on the local IRC server that keeps every line it gets; Host.cerrar disconnects it. */
public class OtroUsuario extends PircBot {
	/**
	 * Written by PircBot's reading thread and read by esperar on the test thread, hence a
	 * copy-on-write list.
	 */
	public final List<String> lineas = new CopyOnWriteArrayList<String>();

	public OtroUsuario(String nick) throws Exception {
		this(nick, nick);
	}

	/** With that IRC login (the app reads a number there as a profile id). */
	public OtroUsuario(String nick, String login) throws Exception {
		setName(nick);
		setLogin(login);
		// No delay between outgoing lines, so messages reach the server at once.
		setMessageDelay(0);
		connect("127.0.0.1", 6667);
		// Registered so Host can disconnect it at the end.
		Host.bots.add(this);
	}

	@Override
	protected void handleLine(String line) {
		lineas.add(line);
		super.handleLine(line);
	}

	/** The first line received that contains the text, waiting up to the given seconds while the main looper turns. */
	public String esperar(double segundos, String texto) throws Exception {
		// A one-element array lets the lambda hand back the line it found. It stays null if the
		// wait ends with no match.
		final String[] l = new String[1];
		Host.hasta(segundos, () -> {
			for (String s : lineas)
				if (s.contains(texto))
					return (l[0] = s) != null;
			return false;
		});
		return l[0];
	}
}
