/*
 * Runs the profile wizard against the profile web service, WS.ProfileWS, and checks both the
 * screen and what the service then holds. The helpers chain in order: asistente opens the wizard,
 * waits out any loading dialog, accepts the licence and moves to the data page; rellenar fills
 * mail, name and date and moves on; vincular presses Finish and answers the "profile exists"
 * dialog to reach the password dialog. alta and conPerfil create a profile on the service
 * directly. conPerfil also stores its id, password and mail as if this installation had made it,
 * which is how the tests start from an existing profile.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaCreadoJSON;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;
import com.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends Host {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void inicio() throws Exception {
		servidores();
		// A nick is stored before each test.
		PrefHelper.setNick("perfil", app);
	}

	/** The dialog last shown, shown still or not. */
	private static AlertDialog alerta() {
		// Null while no dialog has been shown, which callers check for.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the profile wizard and goes to its data page, the licence accepted. */
	private ProfileActivity asistente() throws Exception {
		ProfileActivity p = abrir(ProfileActivity.class, null);
		// A stored profile is loaded behind a "wait" dialog
		hasta(5, () -> alerta() == null || !alerta().isShowing());
		CheckBox chk = (CheckBox) p.findViewById(R.id.chkLicencia);
		// Accepting the licence opens a dialog whose positive button must be pressed. A licence
		// already accepted skips both steps.
		if (!chk.isChecked()) {
			chk.performClick();
			pulsar(DialogInterface.BUTTON_POSITIVE);
		}
		// Leaves the licence page for the data page.
		siguiente(p);
		return p;
	}

	/** Types mail, name and birth date on the data page and goes on to the photo page. */
	private static void rellenar(ProfileActivity p, String mail, String nombre) {
		((TextView) p.findViewById(R.id.txtMail)).setText(mail);
		((TextView) p.findViewById(R.id.txtNombre)).setText(nombre);
		((TextView) p.findViewById(R.id.txtFecha)).setText(DateFormat.getDateFormat(p).format(new GregorianCalendar(1990, 4, 17).getTime()));
		// The date is written in the same short format the screen itself shows, as
		// actualizarPerfilConLoGuardado checks. Months count from zero, so 1990, 4, 17 is 17 May
		// 1990.
		siguiente(p);
	}

	/** The password dialog that Finish opens for a mail the service knows. */
	private AlertDialog vincular(ProfileActivity p) throws Exception {
		finalizar(p);
		// The "profile exists" message appears only when the service already has this mail.
		esperar(() -> app.getString(R.string.perfilExiste).equals(String.valueOf(shadowOf(alerta()).getMessage())));
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.vincular), shadowOf(dialogo()).getTitle().toString());
		return dialogo();
	}

	/** A profile created on the service, as another installation did; its mail made unique. */
	static RespuestaCreadoJSON alta(PerfilJSON p, PerfilExtJSON e) throws Exception {
		// The name in lower case plus nanoTime; "Luisa" gives luisa-<nanos>@example.org, so runs
		// never share a mail.
		p.mail = p.name.toLowerCase() + "-" + System.nanoTime() + "@example.org";
		// Both parts are sent as JSON made with the app's Gson.
		return WS.ProfileWS.add(Utils.getGson().toJson(p), Utils.getGson().toJson(e));
	}

	/** This installation with a profile made on the service: its id. */
	static long conPerfil(PerfilJSON p, PerfilExtJSON e) throws Exception {
		RespuestaCreadoJSON r = alta(p, e);
		Application app = RuntimeEnvironment.getApplication();
		// Stored as this installation's own profile, so the wizard and the main screen load it.
		PrefHelper.setProfileId(r.id, app);
		PrefHelper.setProfilePass(r.password, app);
		PrefHelper.setProfileMail(p.mail, app);
		return r.id;
	}

	static PerfilJSON perfil(String nombre, int sexo, double lat, double lon, String lugar, String pais) {
		PerfilJSON p = new PerfilJSON();
		p.name = nombre;
		p.sexo = sexo;
		p.nacimiento = new GregorianCalendar(1990, 4, 17).getTimeInMillis();
		p.latitud = lat;
		p.longitud = lon;
		p.location = lugar;
		p.country = pais;
		return p;
	}

	static PerfilExtJSON perfilExt(String sobreMi, int buscas, int relacion) {
		PerfilExtJSON e = new PerfilExtJSON();
		e.sobreMi = sobreMi;
		e.buscas = buscas;
		e.relacion = relacion;
		return e;
	}

	private static String texto(ProfileActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void crearPerfilYVincularloDesdeOtraInstalacion() throws Exception {
		// nanoTime keeps the mail unique, so the first pass always creates a new profile.
		String mail = "perfil-crear-" + System.nanoTime() + "@example.org";
		ProfileActivity p = asistente();
		rellenar(p, mail, "Luisa");
		finalizar(p);
		esperar(p::isFinishing);
		// After Finish the installation holds the new id and password, and the service accepts
		// them for login with code 0.
		long id = PrefHelper.getProfileId(app);
		String pass = PrefHelper.getProfilePass(app);
		assertEquals(mail, PrefHelper.getProfileMail(app));
		assertEquals("Luisa", WS.ProfileWS.getFull(id).perfil.name);
		assertEquals(0, WS.ProfileWS.login(id, pass).codigo);

		// Another installation with the same mail: the password dialog, which has the password
		// sent to the mail; a wrong one is refused, the one received links the profile
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		p = asistente();
		rellenar(p, mail, "Luisa");
		AlertDialog dlg = vincular(p);
		// BUZON, keyed by mail, holds what the service sent to that mail; here it must be the
		// profile's password.
		esperar(() -> StandInServer.BUZON.containsKey(mail));
		assertEquals(pass, StandInServer.BUZON.get(mail));
		((TextView) dlg.findViewById(R.id.txtPassword)).setText("mala");
		// A wrong password brings the passwordNo message, and the id stays 0.
		pulsar(DialogInterface.BUTTON_POSITIVE);
		esperar(() -> app.getString(R.string.passwordNo).equals(String.valueOf(shadowOf(alerta()).getMessage())));
		assertEquals(0L, (long) PrefHelper.getProfileId(app));

		// The refusal closed the dialog, so vincular goes through Finish again for a new one.
		dlg = vincular(p);
		((TextView) dlg.findViewById(R.id.txtPassword)).setText(StandInServer.BUZON.get(mail));
		pulsar(DialogInterface.BUTTON_POSITIVE);
		esperar(() -> PrefHelper.getProfileId(app) == id);
		assertEquals(pass, PrefHelper.getProfilePass(app));
		assertEquals(mail, PrefHelper.getProfileMail(app));
	}

	@Test
	public void actualizarPerfilConLoGuardado() throws Exception {
		PerfilJSON perfil = perfil("Luisa", 1, 48.86, 2.35, "Paris", "fr");
		// A profile with sobreMi "Hola", buscas 1 and relacion 2 that the wizard must load.
		long id = conPerfil(perfil, perfilExt("Hola", 1, 2));

		ProfileActivity p = asistente();
		assertEquals(perfil.mail, texto(p, R.id.txtMail));
		assertEquals("Luisa", texto(p, R.id.txtNombre));
		assertEquals(DateFormat.getDateFormat(p).format(new Date(perfil.nacimiento)), texto(p, R.id.txtFecha));
		assertEquals("Paris", texto(p, R.id.txtLoc));
		assertEquals("Hola", texto(p, R.id.txtSobreMi));
		((TextView) p.findViewById(R.id.txtSobreMi)).setText("Hola de nuevo");
		// Two more pages from the data page reach the one with the relation button; entry 2 of the
		// relation array matches the stored relacion 2.
		siguiente(p);
		siguiente(p);
		assertEquals(p.getResources().getStringArray(R.array.relation)[2], texto(p, R.id.btnRelation));
		finalizar(p);
		esperar(p::isFinishing);

		// Only sobreMi changed; the fields that were not edited must keep their stored values.
		RespuestaPerfilFullJSON f = WS.ProfileWS.getFull(id);
		assertEquals("Hola de nuevo", f.perfilExt.sobreMi);
		assertEquals("Luisa", f.perfil.name);
		assertEquals("Paris", f.perfil.location);
		assertEquals(48.86, f.perfil.latitud, 0);
		assertEquals(1, f.perfilExt.buscas);
		assertEquals(2, f.perfilExt.relacion);
	}

	/** The size of the image served at the URL. */
	private static String tamano(String url) throws Exception {
		// ImageIO reads the image over HTTP straight from the service's URL.
		BufferedImage bm = ImageIO.read(new URL(url));
		return bm.getWidth() + "x" + bm.getHeight();
	}

	@Test
	public void fotoDeGaleriaYDeCamaraSeSubeAlSiguiente() throws Exception {
		Medios.instalar();
		ProfileActivity p = asistente();
		rellenar(p, "perfil-foto-" + System.nanoTime() + "@example.org", "Luisa");
		ImageView img = (ImageView) p.findViewById(R.id.imgFoto);

		// The gallery picks an image...
		img.performClick();
		// The click starts a chooser for a result. The width and height hints set the size
		// Robolectric's bitmap decoder reports for that URI, so a width of 300 proves the picked
		// image is the one shown.
		Intent elegir = shadowOf(p).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 300, 200);
		shadowOf(p).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(300, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// ... then the camera takes a photo into the file it is given, returning an intent with no data
		img.performClick();
		elegir = shadowOf(p).getNextStartedActivityForResult().intent;
		// The chooser's first initial intent is the camera one; its EXTRA_OUTPUT URI is the file
		// the photo is written to.
		Intent camara = (Intent) elegir.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		ShadowBitmapFactory.provideWidthAndHeightHints((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 120, 160);
		// An empty result intent, as the camera returns, makes the screen read the output file, so
		// the width is the hinted 120.
		shadowOf(p).receiveResult(elegir, Activity.RESULT_OK, new Intent());
		assertEquals(120, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// ... or none
		img.performClick();
		elegir = shadowOf(p).getNextStartedActivityForResult().intent;
		ShadowBitmapFactory.provideWidthAndHeightHints((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 240, 320);
		// A null result intent also falls back to the camera file; the new 240x320 hints prove the
		// file is read again.
		shadowOf(p).receiveResult(elegir, Activity.RESULT_OK, null);
		assertEquals(240, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		siguiente(p);
		// The last dialog must be gone before Finish is pressed.
		esperar(() -> !alerta().isShowing());
		finalizar(p);
		esperar(p::isFinishing);
		RespuestaPerfilFullJSON r = WS.ProfileWS.getFull(PrefHelper.getProfileId(app));
		// The full photo keeps 240x320 while the thumbnail is 96x128: the same 3:4 shape scaled by
		// 0.4, so 240 becomes 96 and 320 becomes 128.
		assertEquals("240x320", tamano(r.perfilExt.foto));
		assertEquals("96x128", tamano(r.perfil.fotoMini));
	}

	/** The screen turned while the stored profile loads, and again with the date picker open. */
	@Test
	public void girarAlCargarYConLaFecha() throws Exception {
		PerfilJSON perfil = perfil("Luisa", 1, 48.86, 2.35, "Paris", "fr");
		conPerfil(perfil, perfilExt("Hola", 1, 2));
		// the first load's answer comes after the turn
		List<Runnable> cargas = new ArrayList<>();
		// AsyncTasks started during setup are queued instead of run, so the profile load answers
		// only after the turn.
		ShadowPausedAsyncTask.overrideExecutor(cargas::add);
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
		// Later tasks run normally again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		c.recreate();
		// The first queued load runs against the recreated activity, and its answer must still
		// reach the new screen.
		cargas.get(0).run();
		hasta(5, () -> alerta() == null || !alerta().isShowing());
		siguiente(c.get());
		assertEquals("Luisa", texto(c.get(), R.id.txtNombre));

		// Opens the date picker, then turns the screen with it open.
		c.get().findViewById(R.id.btnFecha).performClick();
		c.recreate();
		DatePickerDialog d = null;
		// All dialogs ever shown are listed, so the last DatePickerDialog still showing is taken
		// as the one after the turn.
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (x.isShowing() && x instanceof DatePickerDialog)
				d = (DatePickerDialog) x;
		// Months count from zero, so this is 3 March 1991, the date expected in txtFecha.
		d.getDatePicker().updateDate(1991, 2, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pasar(0);
		assertEquals(DateFormat.getDateFormat(app).format(new GregorianCalendar(1991, 2, 3).getTime()), texto(c.get(), R.id.txtFecha));
		c.pause().stop().destroy();
	}

	@Test
	public void alArrancarSeEnviaLaPosicion() throws Exception {
		// The stored location is Madrid; the device position is then set to other coordinates, and
		// launching must send them.
		long id = conPerfil(perfil("Luisa", 1, 40.42, -3.7, "Madrid", "es"), perfilExt("", 0, 0));
		configurado("perfil-gps");
		posicion(35.6, 139.7);
		lanzar();
		// The service works out the place name and country from the coordinates sent, so waiting
		// for "Tokyo" shows the update arrived.
		esperar(() -> "Tokyo".equals(WS.ProfileWS.get(id).perfil.location));
		PerfilJSON f = WS.ProfileWS.get(id).perfil;
		assertEquals("jp", f.country);
		assertEquals(35.6, f.latitud, 0);
		assertEquals(139.7, f.longitud, 0);
	}

	/** An installation set up before profiles: launched, its one-time profile step done; the profile wizards it opened. */
	private int pasoUnico(String nick) throws Exception {
		configurado(nick);
		// Removing PROFILEV2 makes the installation look like one from before the profile step.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(PrefHelper.PROFILEV2).commit();
		ActivityController<MainActivity> c = lanzar();
		// The flag is set once the step has run.
		esperar(() -> PrefHelper.isProfileV2(app));
		// a new bind reads the flag again, whichever came first
		c.pause().resume();
		pasar(0);
		int abiertos = 0;
		// Drains every activity started and counts only profile wizards opened with FROM_OPCIONES.
		// Counting, rather than checking for one, catches a wizard opened twice.
		for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(ProfileActivity.class.getName()) && i.hasExtra(ProfileActivity.FROM_OPCIONES))
				abiertos++;
		return abiertos;
	}

	@Test
	public void pasoUnicoSinPerfilAbreElAsistenteUnaVez() throws Exception {
		// Without a profile the wizard opens exactly once, even after the extra pause and resume.
		assertEquals(1, pasoUnico("perfil-v2a"));
	}

	@Test
	public void pasoUnicoConPerfilCompletoNoLoPide() throws Exception {
		conPerfil(perfil("Luisa", 1, 40.42, -3.7, "Madrid", "es"), perfilExt("Hola", 1, 1));
		// A complete stored profile means no wizard is opened.
		assertEquals(0, pasoUnico("perfil-v2b"));
	}

}
