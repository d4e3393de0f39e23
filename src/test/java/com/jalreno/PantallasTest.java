package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.chat.Chat;
import com.jalreno.dialogos.CambiarTopic;
import com.jalreno.dialogos.CrearServer;
import com.jalreno.dialogos.Expulsar;
import com.jalreno.dialogos.IrADlg;
import com.jalreno.dialogos.LicenciaImagenes;
import com.jalreno.dialogos.LicenciaProfiles;
import com.jalreno.dialogos.ProfilePassword;
import com.jalreno.fragments.ConsolasFragment;
import com.jalreno.fragments.ListaSalasFragment;
import com.jalreno.fragments.ListaServersFragment;
import com.jalreno.fragments.PrivadoFragment;
import com.jalreno.fragments.PrivadosFragment;
import com.jalreno.fragments.SalasFragment;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.HolderPreference;
import com.util.gui.common.Dialogo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Every screen and dialog opens, with each view its code binds. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

	@After
	public void fin() throws Exception {
		AsistenteTest.bdNueva();
	}

	@Before
	public void instalacion() throws Exception {
		OpcionesDrawerTest.instalado("wizPantallas");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each field bound by @Holder or @HolderPreference found its view or preference. */
	static void completo(Object o) throws Exception {
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				// (a private's sticky text belongs to the quick-return layout only, which it does not use)
				if ((f.isAnnotationPresent(Holder.class) || f.isAnnotationPresent(HolderPreference.class)) && !(o instanceof PrivadoFragment && f.getName().equals("txt"))) {
					f.setAccessible(true);
					assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(o));
				}
	}

	/** The fragment the main screen shows, with its views. */
	static Fragment pantalla(MainActivity m, Class<?> tipo) throws Exception {
		idle();
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(tipo, f.getClass());
		completo(f);
		// and the pages of its tabs
		if (f.getChildFragmentManager().getFragments() != null)
			for (Fragment c : f.getChildFragmentManager().getFragments())
				if (c != null)
					completo(c);
		return f;
	}

	static void abrir(Dialogo<?> d) throws Exception {
		d.show();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		completo(d);
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void pantallasYDialogos() throws Exception {
		Host.servidores();
		Host.configurado("wizPantallas");
		MainActivity m = Host.lanzar().get();
		pantalla(m, ListaSalasFragment.class);
		assertTrue(Host.hasta(20, () -> m.getService().conectados() == 1));
		Chat chat = m.getService().getChats().get(0);
		m.mostrarListaServers();
		pantalla(m, ListaServersFragment.class);
		m.onBackPressed();

		// a room tapped in the list, a private and the server's console
		Sala s = new Sala("#wizPantallas", 3, "topic", chat);
		m.onSalaInfo(Arrays.asList(s));
		idle();
		shadowOf((ListView) m.findViewById(R.id.listSalas)).performItemClick(0);
		pantalla(m, SalasFragment.class);
		m.showPrivado("wizOtro", chat);
		pantalla(m, PrivadosFragment.class);
		m.showConsolas(chat.getServidor());
		pantalla(m, ConsolasFragment.class);

		for (Dialogo<?> d : Arrays.<Dialogo<?>> asList(new CambiarTopic(m, s), new CrearServer(m, null), new IrADlg(m),
				new Expulsar(m, s, new Usuario("wizOtro"), m.drawerRight.adapterUsuarios), new LicenciaImagenes(m, null, s)))
			abrir(d);
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		abrir(new LicenciaProfiles(p, new CheckBox(p)));
		abrir(new ProfilePassword(p, 1, "wiz@pantallas.test"));
		// the licence pages are in the assets
		for (String a : new String[] { "licencia.html", "licenciaImagen.html" })
			p.getAssets().open(a).close();

		// the profile wizard offers Cancel on its first page, and it closes it
		Button cancelar = (Button) p.findViewById(R.id.prev_button);
		assertEquals(p.getString(R.string.cancel), cancelar.getText().toString());
		cancelar.performClick();
		assertTrue(p.isFinishing());

		completo(Robolectric.buildActivity(OpcionesActivity.class).setup().get());
		m.getService().desconectar();
	}

	@Test
	public void perfilDeOtroUsuario() throws Exception {
		MainActivity m = Host.lanzar().get();
		Usuario u = new Usuario("wizOtra");
		u.perfil = new PerfilJSON();
		u.perfil.name = "Ana";
		u.perfil.nacimiento = System.currentTimeMillis() - 30L * 366 * 24 * 3600 * 1000;
		u.perfil.sexo = 1;
		u.perfil.location = "Madrid";
		u.perfil.country = "es";
		u.perfilExt = new PerfilExtJSON();
		u.perfilExt.sobreMi = "Hola";
		u.perfilExt.buscas = 2;
		u.perfilExt.relacion = 3;
		m.showPerfil(u);

		Activity v = Robolectric.buildActivity(ViewProfileActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		Field h = ViewProfileActivity.class.getDeclaredField("h");
		h.setAccessible(true);
		completo(h.get(v));
		assertEquals("wizOtra", v.getTitle().toString());
		assertEquals("Ana, 30 " + v.getString(R.string.years), texto(v, R.id.txtNombre));
		assertTrue(texto(v, R.id.txtUbicacion).startsWith("Madrid "));
		assertEquals("Hola", texto(v, R.id.txtSobreMi));
		assertEquals(v.getResources().getStringArray(R.array.buscas)[2], texto(v, R.id.txtBus));
		assertEquals(v.getResources().getStringArray(R.array.relation)[3], texto(v, R.id.txtRel));
		assertEquals(View.VISIBLE, v.findViewById(R.id.imgPais).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.imgSexo).getVisibility());
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
