/*
 * Opens each main-screen fragment and each dialog and checks, through reflection, that every field
 * marked @Holder or @HolderPreference got its view. completo walks the object's class chain up to
 * Object and asserts each such field is non-null, naming class and field on failure. pantalla
 * checks which fragment fills the content frame, then runs completo on it and on its tab pages.
 * abrir shows a dialog, checks it and dismisses it. pantallasYDialogos connects a chat first,
 * because the room, private and console screens are built from it.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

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
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.HolderPreference;
import com.util.gui.common.Dialogo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Every screen and dialog opens, with each view its code binds (ViewProfileActivity's: VerPerfilTest). */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest extends Host {

	/** Each field bound by @Holder or @HolderPreference found its view or preference. */
	static void completo(Object o) throws Exception {
		// Walking up the superclasses also covers fields declared in base fragments and dialogs;
		// getDeclaredFields alone sees only one class.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				// (a private's sticky text belongs to the quick-return layout only, which it does not use)
				if ((f.isAnnotationPresent(Holder.class) || f.isAnnotationPresent(HolderPreference.class)) && !(o instanceof PrivadoFragment && f.getName().equals("txt"))) {
					// Needed to read private fields.
					f.setAccessible(true);
					assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(o));
				}
	}

	/** The fragment the main screen shows, with its views. */
	static Fragment pantalla(MainActivity m, Class<?> tipo) throws Exception {
		pasar(0);
		// Whatever fills content_frame is the screen shown; its class must be the one expected.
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
		pasar(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		completo(d);
		// Dismissed so that the next dialog's check finds that dialog as the latest.
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void pantallasYDialogos() throws Exception {
		servidores();
		configurado("wizPantallas");
		MainActivity m = lanzar().get();
		pantalla(m, ListaSalasFragment.class);
		// The chat used below exists only once the service has a connection.
		esperar(() -> m.getService().conectados() == 1);
		Chat chat = m.getService().getChats().get(0);
		m.mostrarListaServers();
		pantalla(m, ListaServersFragment.class);
		m.onBackPressed();

		// a room tapped in the list, a private and the server's console
		Sala s = new Sala("#wizPantallas", 3, "topic", chat);
		// A list with one room is fed in directly, so the first row of listSalas is that room and
		// clicking it opens the rooms fragment.
		m.onSalaInfo(Arrays.asList(s));
		pasar(0);
		shadowOf((ListView) m.findViewById(R.id.listSalas)).performItemClick(0);
		pantalla(m, SalasFragment.class);
		m.showPrivado("wizOtro", chat);
		pantalla(m, PrivadosFragment.class);
		m.showConsolas(chat.getServidor());
		pantalla(m, ConsolasFragment.class);

		// Each dialog is built on the main activity with the room, user and user-list adapter made
		// above.
		for (Dialogo<?> d : Arrays.<Dialogo<?>> asList(new CambiarTopic(m, s), new CrearServer(m, null), new IrADlg(m),
				new Expulsar(m, s, new Usuario("wizOtro"), m.drawerRight.adapterUsuarios), new LicenciaImagenes(m, null, s)))
			abrir(d);
		// The profile dialogs need the profile screen as their context.
		ProfileActivity p = abrir(ProfileActivity.class, null);
		abrir(new LicenciaProfiles(p, new CheckBox(p)));
		abrir(new ProfilePassword(p, 1, "wiz@pantallas.test"));
		// the licence pages are in the assets
		for (String a : new String[] { "licencia.html", "licenciaImagen.html" })
			p.getAssets().open(a).close();

		// the profile wizard offers Cancel on its first page, and it closes it
		Button cancelar = (Button) p.findViewById(R.id.prev_button);
		// On the wizard's first page the back button reads Cancel, and pressing it finishes the
		// activity.
		assertEquals(p.getString(R.string.cancel), cancelar.getText().toString());
		cancelar.performClick();
		assertTrue(p.isFinishing());

		completo(abrir(OpcionesActivity.class, null));
	}
}
