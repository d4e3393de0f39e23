package com.jalreno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalreno.bean.IDestino;
import com.jalreno.bean.IMensaje;
import com.jalreno.listas.MensajesAdapter;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** What the media tests share: the app set up and connected, the other user, and the user's steps. */
abstract class Sesion {
	ActivityController<MainActivity> ctl;
	MainActivity a;
	OtroUsuario otro;

	/** An installation set up with the nick, launched and connected to the local IRC server. */
	MainActivity iniciar(String nick) throws Exception {
		Host.servidores();
		Host.configurado(nick);
		ctl = Host.lanzar();
		a = ctl.get();
		assertTrue(hasta(() -> a.getService().conectados() == 1));
		return a;
	}

	@After
	public void cerrar() {
		if (otro != null) otro.disconnect();
		if (a != null && a.getService() != null) a.getService().desconectar();
	}

	/** Turns the main looper, letting its clock follow, until the condition holds (at most 20 s). */
	static boolean hasta(Callable<Boolean> cond) throws Exception {
		long fin = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < fin) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(cond.call())) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The "ir a" menu and its dialog, then waits for the room's users. */
	void entrar(String sala) throws Exception {
		shadowOf(a).clickMenuItem(R.id.irA);
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.txtSala)).setText(sala);
		pulsar(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(hasta(() -> a.getSalasFrag() != null && a.getSalasFrag().getCurrent() != null
				&& a.getSalasFrag().getCurrent().usuariosList != null));
	}

	static AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void pulsar(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row the message list shows for the destination's last message of the given type. */
	<T extends IMensaje> View fila(IDestino d, Class<T> tipo) {
		MensajesAdapter ad = a.getAdapterDestino(d);
		for (int i = ad.getCount() - 1; i >= 0; i--)
			if (tipo.isInstance(ad.getItem(i))) return ad.getView(i, null, new FrameLayout(a));
		return null;
	}

	<T extends IMensaje> T ultimo(IDestino d, Class<T> tipo) {
		MensajesAdapter ad = a.getAdapterDestino(d);
		for (int i = ad == null ? -1 : ad.getCount() - 1; i >= 0; i--)
			if (tipo.isInstance(ad.getItem(i))) return tipo.cast(ad.getItem(i));
		return null;
	}

	int count(IDestino d, Class<?> tipo) {
		int n = 0;
		MensajesAdapter ad = a.getAdapterDestino(d);
		for (int i = 0; i < ad.getCount(); i++)
			if (tipo.isInstance(ad.getItem(i))) n++;
		return n;
	}

	/** A small real PNG, as a gallery or camera gives it. */
	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
