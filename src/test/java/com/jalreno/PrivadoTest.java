/*
 * Covers private conversations end to end: opening one from a room's user list, keeping messages
 * while the activity is destroyed, refusing strangers when privates are not allowed, and the
 * unread-messages notification while the app is paused. Each test connects the main activity,
 * brings in an OtroUsuario and waits with esperar until the service or the private's rows change.
 * texto reads the text of the message notification, or an empty string when none is posted.
 */
package com.jalreno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.chat.Chat;
import com.jalreno.helper.NotificacionHelper;
import com.jalreno.helper.PrefHelper;
import com.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 6, job 4: private messages both ways, closing and reopening, the unread notification. */
@RunWith(RobolectricTestRunner.class)
public class PrivadoTest extends Host {

	/** Opened from the room's user list, written both ways, closed from its menu and opened again with its history. */
	@Test
	public void privadoDesdeLaListaDeUsuarios() throws Exception {
		conectar("c2p1");
		Sala s = entrar("#c2p1");
		OtroUsuario o = otro("c2p1o", "#c2p1");
		esperar(() -> s.usuariosList.size() == 2);
		// The list holds this user and the other one; index 1 is the other, as the name check
		// below confirms.
		Usuario u = s.usuariosList.get(1);
		tocar(a.drawerRight.lst, u);
		assertTrue(a.isPrivadosVisible());
		assertEquals("c2p1o", a.getPrivadosFrag().getCurrent().getNombre());
		escribir("hola privado");
		assertNotNull(o.esperar(5, "PRIVMSG c2p1o :hola privado"));
		// The reply goes to the app's nick on the server, _1_c2p1.
		o.sendMessage("_1_c2p1", "respuesta");
		esperar(() -> privado().contains("respuesta"));

		// Closing removes the private from the service, but its history is still shown when it is
		// opened again.
		shadowOf(a).clickMenuItem(R.id.cerrar);
		assertFalse(a.isPrivadosVisible());
		assertFalse(a.getService().hasPrivados());
		tocar(a.drawerRight.lst, u);
		assertTrue(a.isPrivadosVisible());
		assertTrue(privado().contains("hola privado") && privado().contains("respuesta"));
	}

	/**
	 * With the app closed the service keeps the private: a message and the user's quit wait there and show
	 * when the app opens again; writing to the gone nick brings the server's 401 as a "no longer connected" row.
	 */
	@Test
	public void privadoConLaAppCerrada() throws Exception {
		conectar("c2p3");
		Sala s = entrar("#c2p3");
		OtroUsuario o = otro("c2p3o", "#c2p3");
		o.sendMessage("_1_c2p3", "antes");
		esperar(() -> a.getService().hasPrivados());
		Privado p = a.getService().getPrivados().get(0);
		// Only the activity is destroyed; the service keeps the connection and the private.
		ctl.pause().stop().destroy();
		o.sendRawLine("PRIVMSG _1_c2p3 :mientras");
		o.quitServer("adios");
		// Three rows: "antes", "mientras" and the quit row, while the room drops to one user.
		esperar(() -> p.mensajes.getMensajes().size() == 3 && s.usuariosList.size() == 1);
		// A new launch must bind to the same service and show what arrived meanwhile.
		a = (ctl = lanzar()).get();
		esperar(() -> a.isBinded());
		tocar(a.drawerLeft.lst, p);
		String filas = privado();
		assertTrue(filas, filas.contains("antes") && filas.contains("mientras") && filas.contains("c2p3o " + a.getString(R.string.desconectado)));
		escribir("sigues?");
		// The nick is gone, so the server answers 401 and a salido row appears.
		esperar(() -> privado().contains("c2p3o " + a.getString(R.string.salido)));
	}

	/** With privates not allowed a stranger's one is dropped (its later notice still shows); one the user opens gets its replies. */
	@Test
	public void privadosNoPermitidos() throws Exception {
		// Set before connecting, so strangers' privates are refused from the start.
		Utils.addPref(PrefHelper.PERMITIR_PRIVI, false, RuntimeEnvironment.getApplication());
		conectar("c2p4");
		OtroUsuario o = otro("c2p4o"), x = otro("c2p4x");
		// The stranger's private is dropped, but its notice still reaches avisos.
		x.sendRawLine("PRIVMSG _1_c2p4 :extraño");
		x.sendRawLine("NOTICE _1_c2p4 :aviso");
		Chat chat = a.getService().getChats().get(0);
		esperar(() -> avisos().contains("aviso"));
		assertFalse(a.getService().hasPrivados());
		// A private the user opens is allowed, and its reply arrives; it remains the only private.
		a.showPrivado("c2p4o", chat);
		o.sendMessage("_1_c2p4", "respuesta");
		esperar(() -> privado().contains("respuesta"));
		assertEquals(1, a.getService().getPrivados().size());
	}

	/** While the app is in the background a private message posts the unread notification; coming back clears it. */
	@Test
	public void notificacionDeNoLeidos() throws Exception {
		conectar("c2p2");
		OtroUsuario o = otro("c2p2o");
		// Paused puts the app in the background, where private messages post the notification.
		ctl.pause();
		o.sendMessage("_1_c2p2", "uno");
		// The text counts the unread messages: 1 with notifMsg2, then 2 with notifMsg3.
		esperar(() -> texto().contains("1 " + a.getString(R.string.notifMsg2)));
		o.sendMessage("_1_c2p2", "dos");
		esperar(() -> texto().contains("2 " + a.getString(R.string.notifMsg3)));
		ctl.resume();
		// Resuming clears the notification, so texto returns an empty string.
		esperar(() -> texto().isEmpty());
	}

	private String texto() {
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = nm.getNotification(NotificacionHelper.ID_MSG);
		// No notification posted gives an empty string.
		return n == null ? "" : shadowOf(n).getContentText().toString();
	}
}
