/*
 * Robolectric tests for saved servers and ignored nicks. crear and crearServidor drive the
 * add-server dialog from a screen's menu, and both the main screen and the setup wizard use them.
 * marcar checks a server row and toggles its checkbox, whose state the tests then read back from
 * Servidor.conectar. guardado reopens the database before reading the ignore table, so the ignore
 * tests check what was stored. enRojo reads the colour of the nick's row in the user list.
 */
package com.jalreno;

import static com.jalreno.ConexionTest.filaServidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalreno.bean.Bandera;
import com.jalreno.chat.Chat;
import com.jalreno.dao.JalreNoBD;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.wizard.config.ServersPage;
import com.jalreno.wizard.config.UsuarioPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: saved servers (added with CrearServer, marked to connect) and ignored users. */
@RunWith(RobolectricTestRunner.class)
public class ServidoresTest extends Host {
	/**
	 * Nick of the other client, and also the name looked up in the ignore table.
	 */
	static final String NICK = "chat1pesado";

	/** CrearServer, opened from the screen's menu, filled and accepted. */
	static void crear(Activity a, String nombre, String host) {
		shadowOf(a).clickMenuItem(R.id.crearServer);
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.txtNombre)).setText(nombre);
		((EditText) d.findViewById(R.id.txtUrl)).setText(host);
		// Picks the FR entry by country code. If none matches, the spinner keeps its default and
		// marcar's flag check fails later.
		Spinner s = (Spinner) d.findViewById(R.id.spnPais);
		for (int i = 0; i < s.getCount(); i++)
			if (((Bandera) s.getItemAtPosition(i)).getCod().equals("FR"))
				s.setSelection(i);
		pulsar(AlertDialog.BUTTON_POSITIVE);
	}

	/** An empty field is refused with the code's message; a full dialog saves the server, marked to connect. */
	static void crearServidor(Activity a) {
		// Counted before the two refused tries, so each empty field adds exactly one toast: a
		// count of 3 before gives 5 after.
		int avisos = ShadowToast.shownToastCount();
		crear(a, "Otro", "");
		crear(a, "", "localhost:6667");
		assertEquals(avisos + 2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.introducirDatos), ShadowToast.getTextOfLatestToast());
		assertNull(Servidor.getByHost("localhost:6667"));
		crear(a, "Otro", "localhost:6667");
		Servidor s = Servidor.getByHost("localhost:6667");
		// Name, country code and connect flag are joined in one string, so a single assert shows
		// all three when it fails.
		assertEquals("Otro FR true", s.nombre + " " + s.pais + " " + s.conectar);
	}

	/** Checks the row's flag (FR's) and checkbox, then ticks or unticks it. */
	static void marcar(View fila, boolean antes, boolean despues) {
		assertEquals(BanderasHelper.getBandera("FR").getImg(), shadowOf(((ImageView) fila.findViewById(R.id.imgPais)).getDrawable()).getCreatedFromResId());
		CheckBox c = (CheckBox) fila.findViewById(R.id.chkServer);
		assertEquals(antes, c.isChecked());
		// Clicks only when the state must change, so marcar(fila, false, false) just checks the
		// row.
		if (antes != despues)
			c.performClick();
	}

	/** Disconnects all and connects again from the menu: the hosts the service then holds a chat for. */
	String reconectar() throws Exception {
		shadowOf(a).clickMenuItem(R.id.desconectar);
		esperar(() -> conectado(false));
		shadowOf(a).clickMenuItem(R.id.conectar);
		// A one-element array is used because a lambda may only capture effectively final locals;
		// the service's run sets it.
		boolean[] hecho = new boolean[1];
		a.getService().run(() -> hecho[0] = true); // runs after the connecting asked for
		esperar(() -> hecho[0] && conectado(true));
		String res = "";
		for (Chat c : a.getService().getChats())
			res += c.getId() + " ";
		return res;
	}

	@Test
	public void enLaListaDeServidores() throws Exception {
		conectar("chat1srv");
		filaServidor(a, "Local");
		crearServidor(a);

		// the checkbox saves the flag; MainActivity connects exactly the marked servers
		marcar(filaServidor(a, "Otro"), true, false);
		assertEquals(a.getString(R.string.autoconectarNo), ShadowToast.getTextOfLatestToast());
		assertFalse(Servidor.getByHost("localhost:6667").conectar);
		// Only the IRC chat comes back, because the unticked Otro is not connected.
		assertEquals(IRC + " ", reconectar());
		marcar(filaServidor(a, "Otro"), false, false);
	}

	/** A server saved with no country keeps none (NULL, not the text "null"), inserted and updated. */
	@Test
	public void sinPaisGuardaNull() throws Exception {
		// Constructed before any Servidor call and not kept; only the side effect of construction
		// is needed.
		new JalreNoBD(RuntimeEnvironment.getApplication());
		Servidor s = new Servidor();
		s.host = "localhost:6667";
		s.nombre = "Otro";
		s.insert();
		assertNull(Servidor.getByHost("localhost:6667").pais);
		// Writing FR first and then null checks that update clears the column instead of leaving
		// FR behind.
		s.pais = "FR";
		s.update();
		s.pais = null;
		s.update();
		assertNull(Servidor.getByHost("localhost:6667").pais);
	}

	@Test
	public void enElAsistente() throws Exception {
		ConfigActivity a = abrir(ConfigActivity.class, null);
		pasar(0);
		siguiente(a);
		// Page 1 of the wizard is the user page; a nick and a sex are filled in before moving on
		// to the server page.
		UsuarioPage.HolderUsuario u = ((UsuarioPage) a.getPages().get(1)).getHolder();
		u.txtNick.setText("chat1asis");
		u.radSexo.check(R.id.radHombre);
		pasar(0);
		siguiente(a);

		crearServidor(a);
		ServersPage p = (ServersPage) a.getPages().get(2);
		assertEquals("[Otro]", p.getData().getStringArrayList(ServersPage.KEY_SERVERS).toString());
		assertTrue(a.findViewById(R.id.next_button).isEnabled());
		// unticked: saved, and the page asks for one again
		marcar(fila(p.getHolder().lstServers, "Otro"), true, false);
		pasar(0);
		assertFalse(Servidor.getByHost("localhost:6667").conectar);
		assertFalse(a.findViewById(R.id.next_button).isEnabled());
	}

	/** Ignored as the database holds it, read again as after a restart. */
	static boolean guardado() throws Exception {
		// Reopened so the ignore flag is read back as a restarted app would read it.
		bdNueva();
		new JalreNoBD(RuntimeEnvironment.getApplication());
		return Ignorar.isIgnorado(NICK);
	}

	/** Whether the room's user list shows the user in the ignored colour. */
	static boolean enRojo(MainActivity a) throws Exception {
		int color = ((TextView) fila(a.drawerRight.lst, NICK).findViewById(R.id.txt)).getCurrentTextColor();
		// The row counts as ignored only when its text colour equals expulsado exactly.
		return color == a.getResources().getColor(R.color.expulsado);
	}

	@Test
	public void ignorarYDesignorar() throws Exception {
		OtroUsuario pesado = otro(NICK, "#chat1ign");
		// A second client whose message serves as the marker: it is sent after the ignored ones,
		// so once it shows they would have shown too.
		OtroUsuario control = otro("chat1control", "#chat1ign");
		conectar("chat1ign");
		String sala = irA("#chat1ign", null).getId();
		ListView usuarios = a.drawerRight.lst;
		esperar(() -> pos(usuarios, NICK) >= 0);

		// from the user popup: stored, coloured, told in the room; the user's messages dropped
		popup(usuarios, NICK, R.id.ignorar);
		assertTrue(guardado());
		assertTrue(enRojo(a));
		esperar(() -> ConexionTest.mensajes(a, sala).contains("MensajeIgnore:"));
		pesado.sendMessage("#chat1ign", "no me ves");
		pesado.sendMessage("_1_chat1ign", "ni en privado");
		control.sendMessage("#chat1ign", "control");
		esperar(() -> ConexionTest.mensajes(a, sala).contains("control"));
		assertFalse(ConexionTest.mensajes(a, sala).contains("no me ves"));
		// No private chat was opened for the dropped private message.
		assertTrue(a.getService().getPrivados().isEmpty());

		// the menu of a private chat opened from the user list
		tocar(usuarios, NICK);
		assertTrue(a.isPrivadosVisible() && menu(a).findItem(R.id.desIgnorar).isVisible());
		shadowOf(a).clickMenuItem(R.id.desIgnorar);
		assertFalse(guardado());
		assertTrue(menu(a).findItem(R.id.ignorar).isVisible());
		// After the unignore, a private message from the same nick gets through.
		pesado.sendMessage("_1_chat1ign", "ya te veo");
		esperar(() -> privado().contains("ya te veo"));
		shadowOf(a).clickMenuItem(R.id.ignorar);
		assertTrue(guardado());
		assertTrue(menu(a).findItem(R.id.desIgnorar).isVisible());

		// back in the room the list shows it; taken back from the popup
		a.onBackPressed();
		assertTrue(enRojo(a));
		popup(usuarios, NICK, R.id.desIgnorar);
		assertFalse(guardado());
		assertFalse(enRojo(a));
	}
}
