package com.jalreno;

import static com.jalreno.ConexionTest.arrancar;
import static com.jalreno.ConexionTest.conectado;
import static com.jalreno.ConexionTest.esperar;
import static com.jalreno.ConexionTest.filaServidor;
import static com.jalreno.ConexionTest.menu;
import static com.jalreno.ConexionTest.otro;
import static com.jalreno.ConexionTest.popup;
import static com.jalreno.ConexionTest.vista;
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
import com.jalreno.listas.MensajesAdapter;
import com.jalreno.wizard.config.ServersPage;
import com.jalreno.wizard.config.UsuarioPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: saved servers (added with CrearServer, marked to connect) and ignored users. */
@RunWith(RobolectricTestRunner.class)
public class ServidoresTest {
	static final String NICK = "chat1pesado";

	@After
	public void fin() {
		ConexionTest.limpiar();
	}

	/** CrearServer, opened from the screen's menu, filled and accepted. */
	static void crear(Activity a, String nombre, String host) {
		shadowOf(a).clickMenuItem(R.id.crearServer);
		AlertDialog d = ConexionTest.dialogo();
		((EditText) d.findViewById(R.id.txtNombre)).setText(nombre);
		((EditText) d.findViewById(R.id.txtUrl)).setText(host);
		Spinner s = (Spinner) d.findViewById(R.id.spnPais);
		for (int i = 0; i < s.getCount(); i++)
			if (((Bandera) s.getItemAtPosition(i)).getCod().equals("FR"))
				s.setSelection(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(0);
	}

	/** An empty field is refused with the code's message; a full dialog saves the server, marked to connect. */
	static void crearServidor(Activity a) {
		int avisos = ShadowToast.shownToastCount();
		crear(a, "Otro", "");
		crear(a, "", "localhost:6667");
		assertEquals(avisos + 2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.introducirDatos), ShadowToast.getTextOfLatestToast());
		assertNull(Servidor.getByHost("localhost:6667"));
		crear(a, "Otro", "localhost:6667");
		Servidor s = Servidor.getByHost("localhost:6667");
		assertEquals("Otro FR true", s.nombre + " " + s.pais + " " + s.conectar);
	}

	/** Checks the row's flag (FR's) and checkbox, then ticks or unticks it. */
	static void marcar(View fila, boolean antes, boolean despues) {
		assertEquals(BanderasHelper.getBandera("FR").getImg(), shadowOf(((ImageView) fila.findViewById(R.id.imgPais)).getDrawable()).getCreatedFromResId());
		CheckBox c = (CheckBox) fila.findViewById(R.id.chkServer);
		assertEquals(antes, c.isChecked());
		if (antes != despues)
			c.performClick();
	}

	/** Disconnects all and connects again from the menu: the hosts the service then holds a chat for. */
	static String reconectar(MainActivity a) throws Exception {
		shadowOf(a).clickMenuItem(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> conectado(a, false)));
		shadowOf(a).clickMenuItem(R.id.conectar);
		boolean[] hecho = new boolean[1];
		a.getService().run(() -> hecho[0] = true); // runs after the connecting asked for
		assertTrue(Host.hasta(20, () -> hecho[0] && conectado(a, true)));
		String res = "";
		for (Chat c : a.getService().getChats())
			res += c.getId() + " ";
		return res;
	}

	@Test
	public void enLaListaDeServidores() throws Exception {
		MainActivity a = arrancar("chat1srv").get();
		filaServidor(a, "Local");
		crearServidor(a);

		// the checkbox saves the flag; MainActivity connects exactly the marked servers
		marcar(filaServidor(a, "Otro"), true, false);
		assertEquals(a.getString(R.string.autoconectarNo), ShadowToast.getTextOfLatestToast());
		assertFalse(Servidor.getByHost("localhost:6667").conectar);
		assertEquals(Host.IRC + " ", reconectar(a));
		marcar(filaServidor(a, "Otro"), false, false);
	}

	@Test
	public void enElAsistente() throws Exception {
		ConexionTest.bdNueva();
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		esperar(0);
		a.findViewById(R.id.next_button).performClick();
		esperar(0);
		UsuarioPage.HolderUsuario u = ((UsuarioPage) a.getPages().get(1)).getHolder();
		u.txtNick.setText("chat1asis");
		u.radSexo.check(R.id.radHombre);
		a.findViewById(R.id.next_button).performClick();
		esperar(0);

		crearServidor(a);
		ServersPage p = (ServersPage) a.getPages().get(2);
		assertEquals("[Otro]", p.getData().getStringArrayList(ServersPage.KEY_SERVERS).toString());
		assertTrue(a.findViewById(R.id.next_button).isEnabled());
		// unticked: saved, and the page asks for one again
		marcar(vista(p.getHolder().lstServers, "Otro"), true, false);
		esperar(0);
		assertFalse(Servidor.getByHost("localhost:6667").conectar);
		assertFalse(a.findViewById(R.id.next_button).isEnabled());
	}

	/** Ignored as the database holds it, read again as after a restart. */
	static boolean guardado() throws Exception {
		ConexionTest.bdNueva();
		new JalreNoBD(RuntimeEnvironment.getApplication());
		return Ignorar.isIgnorado(NICK);
	}

	/** Whether the room's user list shows the user in the ignored colour. */
	static boolean enRojo(MainActivity a) throws Exception {
		int color = ((TextView) vista(a.drawerRight.lst, NICK).findViewById(R.id.txt)).getCurrentTextColor();
		return color == a.getResources().getColor(R.color.expulsado);
	}

	@Test
	public void ignorarYDesignorar() throws Exception {
		OtroUsuario pesado = otro(NICK, "#chat1ign");
		OtroUsuario control = otro("chat1control", "#chat1ign");
		MainActivity a = arrancar("chat1ign").get();
		ConexionTest.irA(a, "#chat1ign", null);
		String sala = a.getSalasFrag().getCurrent().getId();
		ListView usuarios = a.drawerRight.lst;
		assertTrue(Host.hasta(5, () -> ConexionTest.pos(usuarios, NICK) >= 0));

		// from the user popup: stored, coloured, told in the room; the user's messages dropped
		popup(usuarios, NICK, R.id.ignorar);
		assertTrue(guardado());
		assertTrue(enRojo(a));
		assertTrue(Host.hasta(5, () -> ConexionTest.mensajes(a, sala).contains("MensajeIgnore:")));
		pesado.sendMessage("#chat1ign", "no me ves");
		pesado.sendMessage("_1_chat1ign", "ni en privado");
		control.sendMessage("#chat1ign", "control");
		assertTrue(Host.hasta(5, () -> ConexionTest.mensajes(a, sala).contains("control")));
		assertFalse(ConexionTest.mensajes(a, sala).contains("no me ves"));
		assertTrue(a.getService().getPrivados().isEmpty());

		// the menu of a private chat opened from the user list
		usuarios.performItemClick(vista(usuarios, NICK), ConexionTest.pos(usuarios, NICK), 0);
		esperar(0);
		assertTrue(a.isPrivadosVisible() && menu(a).findItem(R.id.desIgnorar).isVisible());
		shadowOf(a).clickMenuItem(R.id.desIgnorar);
		assertFalse(guardado());
		assertTrue(menu(a).findItem(R.id.ignorar).isVisible());
		pesado.sendMessage("_1_chat1ign", "ya te veo");
		MensajesAdapter privado = a.msgPrivadosAdapter.get(a.getPrivadosFrag().getCurrent().getId());
		assertTrue(Host.hasta(5, () -> privado.getCount() > 0 && privado.getItem(privado.getCount() - 1).getMensaje().toString().equals("ya te veo")));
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
