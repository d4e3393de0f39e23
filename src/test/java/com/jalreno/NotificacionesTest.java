/*
 * Checks the two notifications kept under NotificacionHelper ids: ID_RUN, ongoing while connected
 * and carrying a Desconectar action, and ID_MSG, counting unread private messages while the
 * activity is paused and chk_privi is on. Notifications are read through Robolectric's
 * notification manager shadow, and the intents saved in their PendingIntents are delivered to new
 * or running activities to check where tapping leads.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.jalreno.bean.Privado;
import com.jalreno.helper.NotificacionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest extends Host {

	private ShadowNotificationManager notificaciones() {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String texto(Notification n) {
		// A notification without EXTRA_TEXT makes toString throw NullPointerException here.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void conectadoYDesconectar() throws Exception {
		conectar("mediaNotC");
		esperar(() -> notificaciones().getNotification(NotificacionHelper.ID_RUN) != null);
		Notification n = notificaciones().getNotification(NotificacionHelper.ID_RUN);
		assertEquals("Conectado a 1 servidores", texto(n));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(a.getString(R.string.desconectar), n.actions[0].title.toString());
		// The intent inside the action's PendingIntent is kept to be delivered later, first to a
		// new launch and then to a running activity.
		Intent desconectar = shadowOf(n.actions[0].actionIntent).getSavedIntent();

		// Con la aplicacion cerrada, la accion la abre y desconecta en cuanto tiene el servicio
		ctl.pause().stop().destroy();
		// The old activity is destroyed and a new one launched with that intent; the waits then
		// check both the disconnect and the removal of ID_RUN.
		a = (ctl = lanzar(desconectar)).get();
		esperar(() -> a.getService().conectados() == 0 && a.getService().getChats().isEmpty());
		esperar(() -> notificaciones().getNotification(NotificacionHelper.ID_RUN) == null);

		// Con la aplicacion delante, la recibe ella misma
		shadowOf(a).clickMenuItem(R.id.conectar);
		esperar(() -> notificaciones().getNotification(NotificacionHelper.ID_RUN) != null);
		// With the activity running, the same intent arrives through newIntent.
		ctl.newIntent(desconectar);
		esperar(() -> a.getService().conectados() == 0);
		esperar(() -> notificaciones().getNotification(NotificacionHelper.ID_RUN) == null);
	}

	@Test
	public void mensajesSinLeerAbrenElPrivado() throws Exception {
		conectar("mediaNotM");
		String yo = a.getService().getChats().get(0).getNick();
		// With chk_privi off the first message "uno" must not notify; vibrar on and led "1" set
		// what the later notification is checked for.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("chk_privi", false)
				.putBoolean("chk_privi_vibrar", true).putString("led_privi", "1").commit();
		// Pausing first puts the activity out of the foreground before any message arrives.
		ctl.pause();
		OtroUsuario otro = otro("mediaOtroN");
		otro.sendMessage(yo, "uno");
		esperar(() -> a.getService().getPrivados().size() == 1);
		assertNull(notificaciones().getNotification(NotificacionHelper.ID_MSG));

		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("chk_privi", true).commit();
		otro.sendMessage(yo, "dos");
		esperar(() -> notificaciones().getNotification(NotificacionHelper.ID_MSG) != null);
		Notification n = notificaciones().getNotification(NotificacionHelper.ID_MSG);
		// The count is 2 because "uno", received while chk_privi was off, still counts as unread.
		assertEquals("Tienes 2 mensajes nuevos", texto(n));
		assertEquals(Color.RED, n.ledARGB);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		// the ongoing notification keeps its own intent, which only opens the app
		Notification run = notificaciones().getNotification(NotificacionHelper.ID_RUN);
		assertNull(shadowOf(run.contentIntent).getSavedIntent().getExtras());

		// Tocarla abre la aplicacion en el privado que nombra
		Intent[] pila = shadowOf(n.contentIntent).getSavedIntents();
		// The content intent holds a stack of intents, and the last one opens the private, naming
		// its id under LAST_MSG.
		Intent abrir = pila[pila.length - 1];
		Privado p = a.getService().getPrivados().get(0);
		assertEquals(p.getId(), abrir.getStringExtra(NotificacionHelper.LAST_MSG));
		ctl.stop().destroy();
		a = (ctl = lanzar(abrir)).get();
		esperar(() -> a.getPrivadosFrag() != null && a.getPrivadosFrag().getCurrent() == p);
		// Opening the private clears ID_MSG, and getAdapterDestino not null shows its message
		// adapter exists.
		assertNull(notificaciones().getNotification(NotificacionHelper.ID_MSG));
		assertNotNull(a.getAdapterDestino(p));
	}
}
