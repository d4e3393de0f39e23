/*
 * Robolectric tests that drive the configuration and profile wizards through their buttons,
 * dialogs and menus, using helpers inherited from Host. Each test checks the title of each step
 * and whether Next is enabled, then reads the review rows. Last it checks what Finish left behind:
 * preferences, servers and started activities, and for the profile, what the profile service
 * returns.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.example.android.wizardpager.wizard.model.ReviewItem;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.PrefHelper;
import com.jalreno.wizard.config.ServersPage;
import com.jalreno.wizard.config.UsuarioPage;
import com.jalreno.wizard.profile.ProfileInfoPage;
import com.jalreno.wizard.profile.ProfileMas;
import com.jalreno.wizard.profile.ProfilePage;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;
import com.util.gui.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start from the launcher, the configuration wizard on first run and from the options screen,
 * and the profile wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class AsistenteTest extends Host {

	static Button boton(WizardActivity<?> a, int id) {
		return (Button) a.findViewById(id);
	}

	/** The review step's rows, title to shown value. */
	static Map<String, String> revision(WizardActivity<?> a) {
		// l stays null when no ReviewFragment has a view, and the loop below then stops the test
		// with an exception.
		ListView l = null;
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof WizardActivity.ReviewFragment && f.getView() != null)
				l = ((WizardActivity.ReviewFragment) f).getListView();
		// Also proves the pager is on the review step, the only one with this title.
		assertEquals(a.getString(R.string.review), a.getTitle().toString());
		// A LinkedHashMap keeps the rows in review order; a repeated title keeps the last value.
		Map<String, String> res = new LinkedHashMap<String, String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			ReviewItem r = (ReviewItem) l.getAdapter().getItem(i);
			res.put(r.getTitle(), r.getDisplayValue());
		}
		return res;
	}

	@Test
	public void primerArranque() throws Exception {
		servidores();
		MainActivity m = lanzar().get();
		// With nothing configured, the main screen starts the configuration wizard and finishes
		// itself.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(m.isFinishing());
		ConfigActivity a = abrir(ConfigActivity.class, i);
		pasar(0);

		// info page
		assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
		siguiente(a);

		// nick and sex: Next waits for the nick
		assertEquals(a.getString(R.string.usuario), a.getTitle().toString());
		// The nick is required and still empty, so this page is the cut-off and Next is off.
		assertFalse(boton(a, R.id.next_button).isEnabled());
		UsuarioPage.HolderUsuario u = ((UsuarioPage) a.getPages().get(1)).getHolder();
		u.txtNick.setText("wizPrimero");
		pasar(0);
		assertTrue(boton(a, R.id.next_button).isEnabled());
		a.findViewById(R.id.radMujer).performClick();
		siguiente(a);

		// servers: none saved yet, one added with the menu
		assertEquals(a.getString(R.string.servidores), a.getTitle().toString());
		// No server is saved yet, so the servers page is the cut-off until one is added.
		assertFalse(boton(a, R.id.next_button).isEnabled());
		shadowOf(a).clickMenuItem(R.id.crearServer);
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.txtNombre)).setText("Local");
		((EditText) d.findViewById(R.id.txtUrl)).setText(IRC);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		ServersPage.HolderServer s = ((ServersPage) a.getPages().get(2)).getHolder();
		// One row in the server list means the dialog saved the server and the page is no longer
		// the cut-off.
		assertEquals(1, s.lstServers.getAdapter().getCount());
		siguiente(a);

		Map<String, String> r = revision(a);
		assertEquals("wizPrimero", r.get(a.getString(R.string.nick)));
		assertEquals(a.getString(R.string.mujer), r.get(a.getString(R.string.sexo)));
		// The servers row shows each server as "-" and its name, followed by a newline.
		assertEquals("-Local\n", r.get(a.getString(R.string.servidores)));
		finalizar(a);

		// the most recent first: the profile wizard over the main screen
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), p.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// the main screen (configured now) connects the server the wizard saved, with its nick
		MainActivity m2 = lanzar().get();
		// Nothing else is started, so the configured main screen stays instead of reopening the
		// wizard.
		assertNull(shadowOf(m2).getNextStartedActivity());
		esperar(() -> m2.getService().conectados() == 1);
		// the sex the wizard saved goes into the nick ("_2_" for mujer)
		assertEquals("_2_wizPrimero", m2.getService().getChats().get(0).getNick());
	}

	/** Taps the preference with that key in the options list. */
	static void pulsar(OpcionesActivity o, String key) {
		ListView l = o.getListView();
		// Rows are matched by identity with the preference under that key; when none matches,
		// nothing is tapped.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) == o.findPreference(key))
				shadowOf(l).performItemClick(i);
		pasar(0);
	}

	@Test
	public void desdeOpciones() {
		configurado("wizAntes");
		// Sex 1 is the value the user page shows as mujer; hombre is stored as 0 below.
		PrefHelper.setSexo(1, RuntimeEnvironment.getApplication());

		OpcionesActivity o = abrir(OpcionesActivity.class, null);
		pulsar(o, "prefUsuario");
		Intent i = shadowOf(o).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), i.getComponent().getClassName());
		// The extra tells the wizard it was opened from the options screen.
		assertTrue(i.hasExtra(ConfigActivity.FROM_OPCIONES));
		ConfigActivity a = abrir(ConfigActivity.class, i);
		pasar(0);
		siguiente(a);

		// the page shows what the preferences hold; the user changes both
		UsuarioPage.HolderUsuario u = ((UsuarioPage) a.getPages().get(1)).getHolder();
		assertEquals("wizAntes", u.txtNick.getText().toString());
		assertEquals(R.id.radMujer, u.radSexo.getCheckedRadioButtonId());
		u.txtNick.setText("wizDespues");
		a.findViewById(R.id.radHombre).performClick();
		siguiente(a);

		// the saved server comes checked; with none checked Next is blocked
		ListView l = ((ServersPage) a.getPages().get(2)).getHolder().lstServers;
		assertTrue(boton(a, R.id.next_button).isEnabled());
		// Unticking the only server empties the selection and makes the page the cut-off; the
		// server's conectar flag changes at once, before Finish.
		l.getChildAt(0).performClick();
		pasar(0);
		assertFalse(boton(a, R.id.next_button).isEnabled());
		assertFalse(Servidor.getByHost(IRC).conectar);
		l.getChildAt(0).performClick();
		pasar(0);
		siguiente(a);

		assertEquals(a.getString(R.string.hombre), revision(a).get(a.getString(R.string.sexo)));
		finalizar(a);
		assertEquals("wizDespues", PrefHelper.getNick(a));
		// Hombre is stored as sexo 0.
		assertEquals(0, PrefHelper.getSexo(a));
		// Ticked again, the server is back to being connected.
		assertTrue(Servidor.getByHost(IRC).conectar);
		// from the options screen it only closes
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void perfil() throws Exception {
		servidores();
		Context app = RuntimeEnvironment.getApplication();
		PrefHelper.setNick("wizPerfil", app);
		PrefHelper.setSexo(1, app);
		ProfileActivity a = abrir(ProfileActivity.class, null);
		pasar(0);

		// licence: declining unticks it and Next stays blocked; accepting lets it on
		ProfileInfoPage.ProfileHolderInfo li = ((ProfileInfoPage) a.getPages().get(0)).getHolder();
		// The licence page is required and stays incomplete until the box is ticked and the terms
		// are accepted.
		assertFalse(boton(a, R.id.next_button).isEnabled());
		li.chkLicencia.performClick();
		// Ticking opens a dialog; its negative button unticks the box again.
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(li.chkLicencia.isChecked());
		assertFalse(boton(a, R.id.next_button).isEnabled());
		li.chkLicencia.performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		siguiente(a);

		// personal data: the name comes from the nick; mail and birth date are needed
		ProfilePage.HolderProfile d = ((ProfilePage) a.getPages().get(1)).getHolder();
		assertEquals("wizPerfil", d.txtNombre.getText().toString());
		assertFalse(boton(a, R.id.next_button).isEnabled());
		d.txtMail.setText("wiz@perfil.test");
		d.btnFecha.performClick();
		pasar(0);
		((DatePickerDialog) dialogo()).updateDate(1990, 4, 17);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// Months count from 0 in both the picker and GregorianCalendar, so 4 is May; the expected
		// text uses the device's date format.
		String txtFecha = DateFormat.getDateFormat(a).format(new GregorianCalendar(1990, 4, 17).getTime());
		assertEquals(txtFecha, d.txtFecha.getText().toString());
		// with no position the code's prompt offers the location settings
		d.btnLoc.performClick();
		pasar(0);
		assertEquals(a.getString(R.string.localizacionErrorTxt), shadowOf(dialogo()).getMessage().toString());
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// Once a position is set at these coordinates, the location button fills in the place
		// name.
		posicion(40.42, -3.7);
		d.btnLoc.performClick();
		esperar(() -> "Madrid".equals(d.txtLoc.getText().toString()));
		d.txtSobre.setText("Hola desde el asistente");
		siguiente(a);

		// photo: optional
		assertEquals(a.getString(R.string.profileFoto), a.getTitle().toString());
		siguiente(a);

		// more: the two lists
		ProfileMas.HolderProfileMas mas = ((ProfileMas) a.getPages().get(3)).getHolder();
		mas.btnRelation.performClick();
		// Items are picked by index, and the profile stores those indices, 2 and 3, as checked at
		// the end.
		shadowOf(dialogo()).clickOnItem(2);
		mas.btnBuscas.performClick();
		shadowOf(dialogo()).clickOnItem(3);
		pasar(0);
		String[] rel = a.getResources().getStringArray(R.array.relation), bus = a.getResources().getStringArray(R.array.buscas);
		assertEquals(rel[2], mas.btnRelation.getText().toString());
		siguiente(a);

		Map<String, String> r = revision(a);
		assertEquals("wiz@perfil.test", r.get(a.getString(R.string.email)));
		assertEquals(txtFecha, r.get(a.getString(R.string.fechaNacimiento)));
		assertEquals("Madrid", r.get(a.getString(R.string.localizacion)));
		assertEquals(rel[2], r.get(a.getString(R.string.relTitulo)));
		assertEquals(bus[3], r.get(a.getString(R.string.busTitulo)));
		finalizar(a);

		// onFinish sent each page's values: read the profile back from the service
		esperar(a::isFinishing);
		// The profile is read back from the same service, by the id Finish stored.
		RespuestaPerfilFullJSON p = WS.ProfileWS.getFull(PrefHelper.getProfileId(a));
		assertEquals("wiz@perfil.test", PrefHelper.getProfileMail(a));
		assertEquals("wizPerfil", p.perfil.name);
		// Sex 1 from the preferences reaches the profile unchanged.
		assertEquals(1, p.perfil.sexo);
		// The birth date is compared at the precision of the shown text: midnight of that day in
		// the local zone.
		assertEquals(DateFormat.getDateFormat(a).parse(txtFecha).getTime(), p.perfil.nacimiento);
		assertEquals("Madrid", p.perfil.location);
		assertEquals("es", p.perfil.country);
		assertEquals(40.42, p.perfil.latitud, 1e-9);
		assertEquals(-3.7, p.perfil.longitud, 1e-9);
		assertEquals("Hola desde el asistente", p.perfilExt.sobreMi);
		// Relation and search are stored as the chosen list indices.
		assertEquals(2, p.perfilExt.relacion);
		assertEquals(3, p.perfilExt.buscas);
	}
}
