package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void servidores() throws Exception {
		Host.servidores();
		PrefHelper.setNick("perfil", app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialogo() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pulsar(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		idle();
	}

	private static void siguiente(ProfileActivity p) {
		p.findViewById(R.id.next_button).performClick();
		idle();
	}

	/** Opens the profile wizard and goes to its data page, the licence accepted. */
	private ProfileActivity abrir() throws Exception {
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// A stored profile is loaded behind a "wait" dialog
		Host.hasta(5, () -> dialogo() == null || !dialogo().isShowing());
		CheckBox chk = (CheckBox) p.findViewById(R.id.chkLicencia);
		if (!chk.isChecked()) {
			chk.performClick();
			pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		}
		siguiente(p);
		return p;
	}

	/** Types mail, name and birth date on the data page and goes on to the photo page. */
	private static void rellenar(ProfileActivity p, String mail, String nombre) {
		((TextView) p.findViewById(R.id.txtMail)).setText(mail);
		((TextView) p.findViewById(R.id.txtNombre)).setText(nombre);
		((TextView) p.findViewById(R.id.txtFecha)).setText(DateFormat.getDateFormat(p).format(new GregorianCalendar(1990, 4, 17).getTime()));
		siguiente(p);
	}

	/** Next up to the review, then Finish, confirmed. */
	private static void finalizar(ProfileActivity p) {
		Button b = (Button) p.findViewById(R.id.next_button);
		while (!b.getText().toString().equals(p.getString(R.string.finish)))
			siguiente(p);
		siguiente(p);
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
	}

	/** The password dialog that Finish opens for a mail the service knows. */
	private AlertDialog vincular(ProfileActivity p) throws Exception {
		finalizar(p);
		assertTrue(Host.hasta(5, () -> app.getString(R.string.perfilExiste).equals(shadowOf(dialogo()).getMessage().toString())));
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.vincular), shadowOf(dialogo()).getTitle().toString());
		return dialogo();
	}

	/** A profile created on the service, as another installation did; its mail made unique. */
	static RespuestaCreadoJSON alta(PerfilJSON p, PerfilExtJSON e) throws Exception {
		p.mail = p.name.toLowerCase() + "-" + System.nanoTime() + "@example.org";
		return WS.ProfileWS.add(Utils.getGson().toJson(p), Utils.getGson().toJson(e));
	}

	/** This installation with a profile made on the service: its id. */
	static long conPerfil(PerfilJSON p, PerfilExtJSON e) throws Exception {
		RespuestaCreadoJSON r = alta(p, e);
		Application app = RuntimeEnvironment.getApplication();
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
		String mail = "perfil-crear-" + System.nanoTime() + "@example.org";
		ProfileActivity p = abrir();
		rellenar(p, mail, "Luisa");
		finalizar(p);
		assertTrue(Host.hasta(5, p::isFinishing));
		long id = PrefHelper.getProfileId(app);
		String pass = PrefHelper.getProfilePass(app);
		assertEquals(mail, PrefHelper.getProfileMail(app));
		assertEquals("Luisa", WS.ProfileWS.getFull(id).perfil.name);
		assertEquals(0, WS.ProfileWS.login(id, pass).codigo);

		// Another installation with the same mail: the password dialog, which has the password
		// sent to the mail; a wrong one is refused, the one received links the profile
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		p = abrir();
		rellenar(p, mail, "Luisa");
		AlertDialog dlg = vincular(p);
		assertTrue(Host.hasta(5, () -> StandInServer.BUZON.containsKey(mail)));
		assertEquals(pass, StandInServer.BUZON.get(mail));
		((TextView) dlg.findViewById(R.id.txtPassword)).setText("mala");
		pulsar(dlg, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.hasta(5, () -> app.getString(R.string.passwordNo).equals(shadowOf(dialogo()).getMessage().toString())));
		assertEquals(0L, (long) PrefHelper.getProfileId(app));

		dlg = vincular(p);
		((TextView) dlg.findViewById(R.id.txtPassword)).setText(StandInServer.BUZON.get(mail));
		pulsar(dlg, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.hasta(5, () -> PrefHelper.getProfileId(app) == id));
		assertEquals(pass, PrefHelper.getProfilePass(app));
		assertEquals(mail, PrefHelper.getProfileMail(app));
	}

	@Test
	public void actualizarPerfilConLoGuardado() throws Exception {
		PerfilJSON perfil = perfil("Luisa", 1, 48.86, 2.35, "Paris", "fr");
		long id = conPerfil(perfil, perfilExt("Hola", 1, 2));

		ProfileActivity p = abrir();
		assertEquals(perfil.mail, texto(p, R.id.txtMail));
		assertEquals("Luisa", texto(p, R.id.txtNombre));
		assertEquals(DateFormat.getDateFormat(p).format(new Date(perfil.nacimiento)), texto(p, R.id.txtFecha));
		assertEquals("Paris", texto(p, R.id.txtLoc));
		assertEquals("Hola", texto(p, R.id.txtSobreMi));
		((TextView) p.findViewById(R.id.txtSobreMi)).setText("Hola de nuevo");
		siguiente(p);
		siguiente(p);
		assertEquals(p.getResources().getStringArray(R.array.relation)[2], texto(p, R.id.btnRelation));
		finalizar(p);
		assertTrue(Host.hasta(5, p::isFinishing));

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
		BufferedImage bm = ImageIO.read(new URL(url));
		return bm.getWidth() + "x" + bm.getHeight();
	}

	/** The device's media provider as the camera intent asks it: a scanned file keeps its file URI. */
	public static class Medios extends ContentProvider {
		@Override
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void fotoDeGaleriaYDeCamaraSeSubeAlSiguiente() throws Exception {
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		ProfileActivity p = abrir();
		rellenar(p, "perfil-foto-" + System.nanoTime() + "@example.org", "Luisa");
		ImageView img = (ImageView) p.findViewById(R.id.imgFoto);

		// The gallery picks an image...
		img.performClick();
		Intent elegir = shadowOf(p).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 300, 200);
		shadowOf(p).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(300, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// ... then the camera takes a photo into the file it is given
		img.performClick();
		elegir = shadowOf(p).getNextStartedActivityForResult().intent;
		Intent camara = (Intent) elegir.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		ShadowBitmapFactory.provideWidthAndHeightHints((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 240, 320);
		shadowOf(p).receiveResult(elegir, Activity.RESULT_OK, null);
		assertEquals(240, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		siguiente(p);
		assertTrue(Host.hasta(5, () -> !dialogo().isShowing()));
		finalizar(p);
		assertTrue(Host.hasta(5, p::isFinishing));
		RespuestaPerfilFullJSON r = WS.ProfileWS.getFull(PrefHelper.getProfileId(app));
		assertEquals("240x320", tamano(r.perfilExt.foto));
		assertEquals("96x128", tamano(r.perfil.fotoMini));
	}

	/** The device's position, as its GPS gives it. */
	static void posicion(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void ubicacionDelAsistente() throws Exception {
		ProfileActivity p = abrir();
		// No position: the code's prompt offers the location settings
		p.findViewById(R.id.btnLoc).performClick();
		idle();
		assertEquals(app.getString(R.string.localizacionErrorTxt), shadowOf(dialogo()).getMessage().toString());
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());

		posicion(48.85, 2.34);
		p.findViewById(R.id.btnLoc).performClick();
		assertTrue(Host.hasta(5, () -> "Paris".equals(texto(p, R.id.txtLoc))));
		rellenar(p, "perfil-ubicacion-" + System.nanoTime() + "@example.org", "Luisa");
		finalizar(p);
		assertTrue(Host.hasta(5, p::isFinishing));
		PerfilJSON r = WS.ProfileWS.get(PrefHelper.getProfileId(app)).perfil;
		assertEquals("Paris", r.location);
		assertEquals("fr", r.country);
		assertEquals(48.85, r.latitud, 0);
		assertEquals(2.34, r.longitud, 0);
	}

	@Test
	public void alArrancarSeEnviaLaPosicion() throws Exception {
		long id = conPerfil(perfil("Luisa", 1, 40.42, -3.7, "Madrid", "es"), perfilExt("", 0, 0));
		Host.configurado("perfil-gps");
		posicion(35.6, 139.7);
		Host.lanzar();
		assertTrue(Host.hasta(5, () -> "Tokyo".equals(WS.ProfileWS.get(id).perfil.location)));
		PerfilJSON f = WS.ProfileWS.get(id).perfil;
		assertEquals("jp", f.country);
		assertEquals(35.6, f.latitud, 0);
		assertEquals(139.7, f.longitud, 0);
	}

	/** An installation set up before profiles: launched, its one-time profile step done; the profile wizards it opened. */
	private int pasoUnico(String nick) throws Exception {
		Host.configurado(nick);
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(PrefHelper.PROFILEV2).commit();
		ActivityController<MainActivity> c = Host.lanzar();
		assertTrue(Host.hasta(5, () -> PrefHelper.isProfileV2(app)));
		// a new bind reads the flag again, whichever came first
		c.pause().resume();
		idle();
		int abiertos = 0;
		for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(ProfileActivity.class.getName()) && i.hasExtra(ProfileActivity.FROM_OPCIONES))
				abiertos++;
		return abiertos;
	}

	@Test
	public void pasoUnicoSinPerfilAbreElAsistenteUnaVez() throws Exception {
		assertEquals(1, pasoUnico("perfil-v2a"));
	}

	@Test
	public void pasoUnicoConPerfilCompletoNoLoPide() throws Exception {
		conPerfil(perfil("Luisa", 1, 40.42, -3.7, "Madrid", "es"), perfilExt("Hola", 1, 1));
		assertEquals(0, pasoUnico("perfil-v2b"));
	}

}
