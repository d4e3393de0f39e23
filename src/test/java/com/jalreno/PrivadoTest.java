package com.jalreno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.helper.NotificacionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 6, job 4: private messages both ways, closing and reopening, the unread notification. */
@RunWith(RobolectricTestRunner.class)
public class PrivadoTest extends EnSala {

	private String privado() {
		pintar();
		return filas(a.getPrivadosFrag().getCurrentFragment().lstMsg);
	}

	@Test
	public void privadoDesdeLaListaDeUsuarios() throws Exception {
		conectar("c2p1");
		Sala s = entrar("#c2p1");
		OtroUsuario o = otro("c2p1o");
		o.joinChannel("#c2p1");
		esperar(() -> s.usuariosList.size() == 2);
		Usuario u = s.usuariosList.get(1);
		tocar(a.drawerRight.lst, u);
		assertTrue(a.isPrivadosVisible());
		assertEquals("c2p1o", a.getPrivadosFrag().getCurrent().getNombre());
		escribir("hola privado");
		assertNotNull(o.esperar(5, "PRIVMSG c2p1o :hola privado"));
		o.sendMessage("_1_c2p1", "respuesta");
		esperar(() -> privado().contains("respuesta"));

		shadowOf(a).clickMenuItem(R.id.cerrar);
		assertFalse(a.isPrivadosVisible());
		assertFalse(a.getService().hasPrivados());
		tocar(a.drawerRight.lst, u);
		assertTrue(a.isPrivadosVisible());
		assertTrue(privado().contains("hola privado") && privado().contains("respuesta"));
	}

	/** While the app is in the background a private message posts the unread notification; coming back clears it. */
	@Test
	public void notificacionDeNoLeidos() throws Exception {
		conectar("c2p2");
		OtroUsuario o = otro("c2p2o");
		ctl.pause();
		o.sendMessage("_1_c2p2", "uno");
		esperar(() -> texto().contains("1 " + a.getString(R.string.notifMsg2)));
		o.sendMessage("_1_c2p2", "dos");
		esperar(() -> texto().contains("2 " + a.getString(R.string.notifMsg3)));
		ctl.resume();
		esperar(() -> texto().isEmpty());
	}

	private String texto() {
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = nm.getNotification(NotificacionHelper.ID_MSG);
		return n == null ? "" : shadowOf(n).getContentText().toString();
	}
}
