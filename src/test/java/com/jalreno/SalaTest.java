package com.jalreno;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.dao.tablas.Ignorar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: room messages both ways, unread badges, ignored users. */
@RunWith(RobolectricTestRunner.class)
public class SalaTest extends EnSala {

	/** Joined with the "ir a" dialog: the other user's message shows with its nick; one typed in the box reaches them. */
	@Test
	public void mensajesDeSalaEnAmbosSentidos() throws Exception {
		conectar("c2s1");
		entrar("#c2s1");
		OtroUsuario o = otro("c2s1o");
		o.joinChannel("#c2s1");
		o.sendMessage("#c2s1", "hola app");
		esperar(() -> sala().contains("c2s1o") && sala().contains("hola app"));
		escribir("hola otro");
		assertNotNull(o.esperar(5, "PRIVMSG #c2s1 :hola otro"));
		esperar(() -> sala().contains("hola otro"));
	}

	/** A message in a room that is not on screen puts its count on that room's tab; showing the room clears it. */
	@Test
	public void insigniaDeNoLeidos() throws Exception {
		conectar("c2s2");
		Sala primera = entrar("#c2s2a");
		entrar("#c2s2b");
		OtroUsuario o = otro("c2s2o");
		o.joinChannel("#c2s2a");
		o.sendMessage("#c2s2a", "uno");
		o.sendMessage("#c2s2a", "dos");
		esperar(() -> primera.mensajes.getNoLeidos() == 2);
		esperar(() -> insignia(0).getVisibility() == View.VISIBLE && insignia(0).getText().toString().equals("2"));
		assertEquals(View.GONE, insignia(1).getVisibility());
		a.getSalasFrag().mViewPager.setCurrentItem(0);
		assertEquals(0, primera.mensajes.getNoLeidos());
		assertEquals(View.GONE, insignia(0).getVisibility());
	}

	private TextView insignia(int tab) {
		ViewGroup tabs = (ViewGroup) a.getSalasFrag().indicator.getChildAt(0);
		return (TextView) ((ViewGroup) tabs.getChildAt(tab)).getChildAt(1);
	}

	/** An ignored nick's room and private messages are dropped; its notice, sent after them, still arrives. */
	@Test
	public void ignoradoNoLlega() throws Exception {
		conectar("c2s3");
		Sala s = entrar("#c2s3");
		OtroUsuario o = otro("c2s3o");
		o.joinChannel("#c2s3");
		esperar(() -> s.usuariosList.size() == 2);
		Ignorar.addIgnore(new Usuario("c2s3o"));
		o.sendMessage("#c2s3", "oculto sala");
		o.sendMessage("_1_c2s3", "oculto privado");
		o.sendNotice("_1_c2s3", "aviso");
		esperar(() -> avisos().contains("aviso"));
		assertFalse(sala().contains("oculto"));
		assertFalse(a.getService().hasPrivados());
	}
}
