package com.jalreno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Sala;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the chat tests share: the app connected to the local IRC server, rooms joined as the user joins them, other users. */
abstract class EnSala {
	ActivityController<MainActivity> ctl;
	MainActivity a;
	private final List<OtroUsuario> otros = new ArrayList<OtroUsuario>();

	void conectar(String nick) throws Exception {
		Host.servidores();
		Host.configurado(nick);
		ctl = Host.lanzar();
		a = ctl.get();
		esperar(() -> a.getService().conectados() == 1);
	}

	/** Joins a room through the "ir a" dialog and waits for its user list. */
	Sala entrar(String canal) throws Exception {
		shadowOf(a).clickMenuItem(R.id.irA);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtSala)).setText(canal);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String id = Host.IRC.split(":")[0] + "#" + canal;
		esperar(() -> a.getService().getSala(id) != null && a.getService().getSala(id).usuariosList != null);
		return a.getService().getSala(id);
	}

	OtroUsuario otro(String nick) throws Exception {
		OtroUsuario o = new OtroUsuario(nick);
		o.setMessageDelay(0);
		otros.add(o);
		return o;
	}

	/** The rows of the room on screen. */
	String sala() {
		pintar();
		return filas(a.getSalasFrag().getCurrentFragment().lstMsg);
	}

	/** The rows of the private on screen. */
	String privado() {
		pintar();
		return filas(a.getPrivadosFrag().getCurrentFragment().lstMsg);
	}

	/** Types the text in the screen's box and taps send. */
	void escribir(String texto) {
		((EditText) a.findViewById(R.id.txtEnviar)).setText(texto);
		a.findViewById(R.id.btnEnviar).performClick();
	}

	/** The server console's messages, one a line. */
	String avisos() {
		StringBuilder sb = new StringBuilder();
		for (IMensaje m : new ArrayList<IMensaje>(a.getService().getChats().get(0).getServidor().mensajes.getMensajes()))
			sb.append(m.getMensaje()).append('\n');
		return sb.toString();
	}

	static void esperar(Callable<Boolean> cond) throws Exception {
		assertTrue(Host.hasta(10, cond));
	}

	/** The texts of the list's rows as its adapter draws them, one line a row. */
	static String filas(ListView l) {
		pintar();
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			sb.append(textos(ad.getView(i, null, l))).append('\n');
		return sb.toString();
	}

	static String textos(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String t = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += textos(((ViewGroup) v).getChildAt(i));
		return t;
	}

	/** Lets a frame go by, so views laid out anew get their rows and pages. */
	static void pintar() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Taps the row of the list that shows the item. */
	static void tocar(ListView l, Object item) {
		pintar();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) == item) {
				l.setSelection(i);
				pintar();
				l.performItemClick(l.getChildAt(i - l.getFirstVisiblePosition()), i, l.getItemIdAtPosition(i));
				return;
			}
		throw new AssertionError("no está en la lista: " + item);
	}

	@After
	public void salir() {
		for (OtroUsuario o : otros) {
			o.disconnect();
			o.dispose();
		}
		if (a != null && a.getService() != null)
			a.getService().desconectar();
	}
}
