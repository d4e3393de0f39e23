/*
 * Drives the options screen under Robolectric and checks that each preference it changes is the
 * value PrefHelper reads back. pulsar clicks a preference by key, and elegir also picks an entry
 * by its visible text in the dialog that opens. leidas joins every PrefHelper reading into one
 * string, so a whole set of defaults is compared in one assert. opciones walks the notification,
 * LED, ringtone, text size and charset settings. perfilReconecta opens the screen from the main
 * activity's menu and follows its RECONECTAR result back until the chat service has a new
 * connected chat.
 */
package com.jalreno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;

import com.jalreno.chat.Chat;
import com.jalreno.helper.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest extends Host {
	/**
	 * The screen under test; each test sets it before pulsar or elegir is used.
	 */
	private OpcionesActivity o;

	/**
	 * Clicks the preference through the screen's own root, so its listeners run and any dialog or
	 * activity it starts can be inspected. The preference is returned so callers can cast it or
	 * read its state.
	 */
	private Preference pulsar(String clave) {
		Preference p = o.findPreference(clave);
		p.performClick(o.getPreferenceScreen());
		pasar(0);
		return p;
	}

	/** Opens the list preference's dialog and picks the entry shown with the text. */
	private void elegir(String clave, String texto) {
		ListPreference l = (ListPreference) pulsar(clave);
		// The dialog lists items in the order of getEntries, so the text's position in that array
		// is the item to click.
		shadowOf(dialogo()).clickOnItem(java.util.Arrays.asList(l.getEntries()).indexOf(texto));
		pasar(0);
	}

	/** What PrefHelper reads of the options screen's keys. */
	static String leidas(Context c) {
		// init runs first because getTxtSize takes no context, so it can only give what init last
		// loaded.
		PrefHelper.init(c);
		return PrefHelper.isNotificacionPrivado(c) + " " + PrefHelper.getSonidoNotificacion(c) + " " + PrefHelper.isNotificacionVibrar(c) + " "
				+ PrefHelper.getLEDPrivi(c) + " " + PrefHelper.isPermitirPrivi(c) + " " + PrefHelper.getTxtSize() + " " + PrefHelper.isMsgInfo(c) + " "
				+ PrefHelper.getCharset(c) + " " + PrefHelper.isUbicacionAuto(c);
	}

	@Test
	public void opciones() throws Exception {
		// Read before the activity exists, so the string holds what PrefHelper returns with
		// nothing stored yet.
		String antes = leidas(RuntimeEnvironment.getApplication());
		o = abrir(OpcionesActivity.class, null);
		// the options screen shows (and so stores) PrefHelper's own defaults
		assertEquals(antes, leidas(o));
		// Kept to check that these three depend on chk_privi and are enabled or disabled together
		// with it.
		Preference ring = o.findPreference("ring_privi"), vibrar = o.findPreference("chk_privi_vibrar"), led = o.findPreference("led_privi");

		// The box starts checked, as the defaults above show, so this first click turns private
		// notifications off and the second turns them back on.
		pulsar("chk_privi");
		assertFalse(PrefHelper.isNotificacionPrivado(o));
		assertFalse(ring.isEnabled() || vibrar.isEnabled() || led.isEnabled());
		pulsar("chk_privi");
		assertTrue(PrefHelper.isNotificacionPrivado(o));
		assertTrue(ring.isEnabled() && vibrar.isEnabled() && led.isEnabled());

		pulsar("chk_privi_vibrar");
		assertTrue(PrefHelper.isNotificacionVibrar(o));
		elegir("led_privi", "Rojo");
		assertEquals(Color.RED, PrefHelper.getLEDPrivi(o));
		pulsar("ring_privi");
		// Tapping the ringtone preference starts the system ringtone picker for a result; the test
		// then feeds back a picked URI to see it stored.
		IntentForResult selector = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, selector.intent.getAction());
		Uri tono = Uri.parse("content://media/internal/audio/media/12");
		shadowOf(o).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
		assertEquals(tono, PrefHelper.getSonidoNotificacion(o));

		elegir("txt_size", "Grande");
		// Grande maps to 22. Reading again after init shows the value was written to the
		// preferences, not only held in memory.
		assertEquals(22f, PrefHelper.getTxtSize(), 0);
		PrefHelper.init(o);
		assertEquals(22f, PrefHelper.getTxtSize(), 0);

		ListPreference codif = (ListPreference) o.findPreference("codif");
		// The charset list's values are every charset the JVM reports, in the same order.
		assertArrayEquals(Charset.availableCharsets().keySet().toArray(), codif.getEntryValues());
		elegir("codif", "UTF-8");
		assertEquals("UTF-8", PrefHelper.getCharset(o));
		// Changing the charset also shows the resetServer toast.
		assertEquals(o.getString(R.string.resetServer), ShadowToast.getTextOfLatestToast());
		// user settings: AsistenteTest.desdeOpciones
	}

	@Test
	public void perfilReconecta() throws Exception {
		conectar("mediaOpc");
		Chat antes = a.getService().getChats().get(0);
		// The main activity's options menu item opens this screen for a result, asserted below to
		// use request code 25.
		shadowOf(a).clickMenuItem(R.id.opciones);
		IntentForResult abrir = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(25, abrir.requestCode);
		o = abrir(OpcionesActivity.class, abrir.intent);

		pulsar("prefProfile");
		Intent perfil = shadowOf(o).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), perfil.getComponent().getClassName());
		assertTrue(perfil.hasExtra(ProfileActivity.FROM_OPCIONES));
		// Opening the profile screen already sets RECONECTAR as this screen's result.
		assertEquals(OpcionesActivity.RECONECTAR, shadowOf(o).getResultCode());

		// The result is handed back by hand with the screen's code and intent. The main activity
		// then drops the old chat and connects again, so the first chat is a new object.
		shadowOf(a).receiveResult(abrir.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		esperar(() -> !antes.isConnected());
		esperar(() -> a.getService().conectados() == 1);
		assertNotSame(antes, a.getService().getChats().get(0));
	}
}
