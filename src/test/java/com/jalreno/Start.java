/*
 * Runs the app once so its result can be seen by hand. It starts the servers, optionally installs
 * a configured user and launches MainActivity. It then prints which screen resulted: either the
 * first-start screen MainActivity hands over to, or the main screen with or without a connection.
 */
package com.jalreno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches com.jalreno.MainActivity as the launcher does, under Robolectric, with the
 * local IRC server and the stand-in server running, and tells which screen the app shows.
 * Run by README's start command; -Dconfigurado=NICK starts an installation already set up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void arrancar() throws Exception {
		Host.servidores();
		String nick = System.getProperty("configurado");
		if (nick != null)
			Host.configurado(nick);
		MainActivity a = Host.lanzar().get();
		Intent siguiente = shadowOf(a).getNextStartedActivity();
		if (siguiente != null) {
			System.out.println("Pantalla: " + siguiente.getComponent().getShortClassName() + " (primer arranque)");
			return;
		}
		// Waits, using Host.hasta with a limit of 20, for the service to exist and report a
		// connection; the result only chooses the printed message.
		boolean conectado = Host.hasta(20, () -> a.getService() != null && a.getService().conectados() > 0);
		System.out.println("Pantalla: MainActivity, " + (conectado ? "conectado a " + Host.IRC : "sin conexión"));
	}
}
