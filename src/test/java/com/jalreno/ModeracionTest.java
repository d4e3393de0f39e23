/*
 * Runs moderation scenarios where the user from otro acts as op or target, checking both the IRC
 * lines it receives (TOPIC, MODE, KICK) and what the app shows: room text from sala, the right
 * drawer's groups through enGrupo, dialogs and toasts. Each test uses its own nicks and channel;
 * the app's own nick is "_1_" before the name passed to conectar, as in conectar("c2t1") then op
 * on "_1_c2t1".
 */
package com.jalreno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.drawers.AdapterDrawerUsuarios;
import com.jalreno.helper.PrefHelper;
import com.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 5-7: topic, op and de-op, kick and ban both ways, others' nick changes. */
@RunWith(RobolectricTestRunner.class)
public class ModeracionTest extends Host {

	/**
	 * Scans only the children of one group of the drawer's user adapter, comparing names exactly,
	 * so a nick listed in another group gives false; opYDeop relies on this to see a move from
	 * GRUPO_OP to GRUPO_HOMBRE.
	 */
	private boolean enGrupo(int grupo, String nick) {
		AdapterDrawerUsuarios ad = a.drawerRight.adapterUsuarios;
		for (int i = 0; i < ad.getChildrenCount(grupo); i++)
			if (ad.getChild(grupo, i).getNombre().equals(nick))
				return true;
		return false;
	}

	/** The topic arrives on joining from the room list and when an op changes it; once op, the user sets it with the dialog. */
	@Test
	public void topic() throws Exception {
		OtroUsuario o = otro("c2t1o", "#c2t1");
		o.setTopic("#c2t1", "viejo");
		// Waiting for the TOPIC line makes sure the topic is set before this user connects, so the
		// "viejo" seen later comes from joining.
		assertNotNull(o.esperar(5, "TOPIC #c2t1"));
		// The minimum user count is set to 0 before connecting, so the list may show a room
		// holding only the other user.
		Utils.addPref(PrefHelper.MIN_USERS, "0", RuntimeEnvironment.getApplication());
		conectar("c2t1");
		ListView lista = (ListView) a.findViewById(R.id.listSalas);
		// Starts the refresh by hand, as a pull on the list would.
		a.getListaSalasFrag().onRefreshStarted(lista);
		esperar(() -> filas(lista).contains("#c2t1"));
		tocar(lista, "#c2t1");
		esperar(() -> sala().contains("viejo"));

		o.setTopic("#c2t1", "nuevo");
		esperar(() -> sala().contains("nuevo"));
		// The new topic must reach the room list row too, not only the open room.
		assertTrue(filas(lista).contains("nuevo"));

		o.op("#c2t1", "_1_c2t1");
		// soyOp turns true once the MODE +o for this user is handled; the topic menu item is used
		// only after that.
		esperar(() -> a.getSalasFrag().getCurrent().soyOp());
		shadowOf(a).clickMenuItem(R.id.cambiarTopic);
		((EditText) dialogo().findViewById(R.id.txtTopic)).setText("del op");
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// The dialog's text goes to the server as a TOPIC line, and then both the room and the
		// list must show it.
		assertNotNull(o.esperar(5, "TOPIC #c2t1 :del op"));
		esperar(() -> sala().contains("del op") && filas(lista).contains("del op"));
	}

	/** An op's MODE +o and -o on the user show as rows, and move them in and out of the op group. */
	@Test
	public void opYDeop() throws Exception {
		OtroUsuario o = otro("c2o1o", "#c2o1");
		conectar("c2o1");
		Sala s = entrar("#c2o1");
		o.op("#c2o1", "_1_c2o1");
		// The row reads the op's nick followed by the opAccion string.
		esperar(() -> sala().contains("c2o1o " + a.getString(R.string.opAccion)));
		assertTrue(enGrupo(AdapterDrawerUsuarios.GRUPO_OP, "_1_c2o1"));
		assertTrue(s.soyOp());
		o.deOp("#c2o1", "_1_c2o1");
		esperar(() -> sala().contains("c2o1o " + a.getString(R.string.deopAccion)));
		assertFalse(enGrupo(AdapterDrawerUsuarios.GRUPO_OP, "_1_c2o1"));
		assertTrue(enGrupo(AdapterDrawerUsuarios.GRUPO_HOMBRE, "_1_c2o1"));
		assertFalse(s.soyOp());
	}

	/** An op swipes a user off the right drawer: the Expulsar dialog's reason and ban box go to the server. */
	@Test
	public void expulsarDesdeElCajon() throws Exception {
		conectar("c2k1");
		Sala s = entrar("#c2k1");
		OtroUsuario o = otro("c2k1o", "#c2k1");
		esperar(() -> s.usuariosList.size() == 2 && enGrupo(AdapterDrawerUsuarios.GRUPO_OTROS, "c2k1o"));
		// Index 1 is the other user, whom the wait above makes sure is listed; the dialog wait
		// then checks for chkBanear to tell the Expulsar dialog from any other AlertDialog.
		deslizar(a.drawerRight.lst, s.usuariosList.get(1));
		esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.chkBanear) != null);
		AlertDialog d = dialogo();
		assertEquals("c2k1o", ((TextView) d.findViewById(R.id.txtNick)).getText().toString());
		((EditText) d.findViewById(R.id.txtMotivo)).setText("por pesado");
		((CheckBox) d.findViewById(R.id.chkBanear)).setChecked(true);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// With the box checked a MODE +b with mask nick!*@* is sent before the KICK, whose reason
		// follows the colon.
		assertTrue(o.esperar(5, "MODE #c2k1 +b").contains("c2k1o!*@*"));
		assertNotNull(o.esperar(5, "KICK #c2k1 c2k1o :por pesado"));
		// contains matches the end of this user's nick "_1_c2k1" followed by the expulsado string.
		esperar(() -> sala().contains("c2k1 " + a.getString(R.string.expulsado)) && s.usuariosList.size() == 1);
		assertFalse(enGrupo(AdapterDrawerUsuarios.GRUPO_OTROS, "c2k1o"));
	}

	/** Kicked: the room closes and the kicker and reason show. Banned: joining again is refused with the code's message. */
	@Test
	public void expulsadoYBaneado() throws Exception {
		OtroUsuario o = otro("c2k2o", "#c2k2");
		conectar("c2k2");
		Sala s = entrar("#c2k2");
		o.kick("#c2k2", "_1_c2k2", "fuera");
		// Being kicked removes the room from the service and closes the rooms fragment; both are
		// awaited before the dialog is read.
		esperar(() -> a.getService().getSala(s.getId()) == null && a.getSalasFrag() == null);
		AlertDialog d = dialogo();
		assertEquals(a.getString(R.string.hasSidoExpulsado), shadowOf(d).getTitle().toString());
		// The message is the kicker's nick, teHaExpulsado, then the reason.
		assertEquals("c2k2o " + a.getString(R.string.teHaExpulsado) + " fuera", shadowOf(d).getMessage().toString());

		// The mask matches this user's nick at any user and host; waiting for the MODE line makes
		// sure the ban is set before joining again.
		o.ban("#c2k2", "_1_c2k2!*@*");
		assertNotNull(o.esperar(5, "MODE #c2k2 +b"));
		irA("#c2k2", null);
		// The join is refused with a toast of baneado and the channel, and no room or fragment is
		// created.
		esperar(() -> (a.getString(R.string.baneado) + " #c2k2").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(a.getService().getSala(s.getId()));
		assertNull(a.getSalasFrag());
	}

	/** Another user's new nick shows in the room they share and in their private, which follows it. */
	@Test
	public void cambioDeNick() throws Exception {
		conectar("c2n1");
		Sala s = entrar("#c2n1");
		OtroUsuario o = otro("c2n1o", "#c2n1");
		esperar(() -> s.usuariosList.size() == 2);
		o.sendMessage("_1_c2n1", "hola");
		// A private for the other user exists before the nick change, so the test can check it
		// follows the new nick.
		esperar(() -> a.getService().hasPrivados());
		o.changeNick("c2n1p");
		// The same line is expected in the room and in the private.
		String msg = "c2n1o " + a.getString(R.string.cambiaNick) + " c2n1p";
		esperar(() -> sala().contains(msg));
		assertTrue(enGrupo(AdapterDrawerUsuarios.GRUPO_OTROS, "c2n1p"));
		// Opening by the new nick must find the old private, still holding "hola", rather than a
		// new empty one.
		a.showPrivado("c2n1p", s.chat);
		assertEquals("c2n1p", a.getPrivadosFrag().getCurrent().getNombre());
		String p = privado();
		assertTrue(p, p.contains("hola") && p.contains(msg));
	}
}
