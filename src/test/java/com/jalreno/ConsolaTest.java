/*
 * Robolectric tests of two server paths. Opening a server from the left drawer shows its console,
 * which lists server notices and sends typed lines unchanged. Drawing the user list leads to a
 * USERHOST query, and a user's login is filled from the reply.
 */
package com.jalreno;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, jobs 8-9: the server console, and a user's login read from the USERHOST reply. */
@RunWith(RobolectricTestRunner.class)
public class ConsolaTest extends Host {

	private String consola() {
		// The console is the message list inside the pager, and filas renders each of its rows as
		// one line.
		return filas((ListView) a.findViewById(R.id.pager).findViewById(R.id.listMensajes));
	}

	/** The server's console, opened from the left drawer, shows its status lines and notices; a typed line goes to the server raw. */
	@Test
	public void consolaDelServidor() throws Exception {
		conectar("c2c1");
		OtroUsuario o = otro("c2c1o");
		Server s = a.getService().getChats().get(0).getServidor();
		tocar(a.drawerLeft.lst, s);
		esperar(() -> consola().contains("Servidor IRC local"));
		o.sendNotice("_1_c2c1", "aviso al app");
		esperar(() -> consola().contains("aviso al app"));
		// The typed line goes to the server as it stands, so the other user receives exactly this
		// PRIVMSG.
		escribir("PRIVMSG c2c1o :en crudo");
		assertNotNull(o.esperar(5, "PRIVMSG c2c1o :en crudo"));
	}

	/** A man's nick drawn in the user list is asked with USERHOST; its login comes from the 302 reply. */
	@Test
	public void loginPorUserhost() throws Exception {
		OtroUsuario o = otro("_1_c2u1o", "#c2u1");
		// The other user removes its own op, and the MODE echo is awaited so the app joins only
		// after the change.
		o.deOp("#c2u1", "_1_c2u1o");
		assertNotNull(o.esperar(5, "MODE #c2u1 -o"));
		conectar("c2u1");
		Sala s = entrar("#c2u1");
		Usuario u = s.chat.getUsuario("_1_c2u1o");
		// Opening the right drawer draws the user list, and that is what must send the USERHOST
		// query.
		a.mDrawerLayout.openDrawer(a.drawerRight.layout);
		esperar(() -> "_1_c2u1o".equals(u.login));
	}
}
