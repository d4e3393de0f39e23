/*
 * Checks what MainActivity shows on its own: an AdView in its layout, a MensajePubli added to a
 * private only after many messages are written, and across repeated launches a news dialog on the
 * first start only and a rating dialog once the stored first start is old enough. titulos
 * relaunches the activity and collects the dialog titles of that launch alone.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.ads.AdView;
import com.jalreno.bean.Privado;
import com.jalreno.bean.mensajes.MensajePubli;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Host {

	@Test
	public void publicidad() throws Exception {
		conectar("mediaPubli");
		assertTrue(a.findViewById(R.id.ad) instanceof AdView);
		otro("mediaOtroA").sendMessage(a.getService().getChats().get(0).getNick(), "hola");
		esperar(() -> a.getService().getPrivados().size() == 1);
		Privado p = a.getService().getPrivados().get(0);
		a.showPrivados(p);

		// Each of the 22 sends is checked to add no MensajePubli yet, with pasar(50) between them;
		// the ad row is awaited only after the loop.
		for (int i = 1; i <= 22; i++) {
			assertNull("envio " + i, ultimo(p, MensajePubli.class));
			escribir("mensaje " + i);
			pasar(50);
		}
		esperar(() -> ultimo(p, MensajePubli.class) != null);
		vista(p, MensajePubli.class);
		assertTrue(ultimo(p, MensajePubli.class).getMensaje());
	}

	@Test
	public void novedadesYValoracion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		instalado("mediaInicio");

		assertEquals(List.of(app.getString(R.string.novedadesTitulo)), titulos());
		// Second and third launches show no dialog: the news shows once, and the rating waits for
		// time to pass.
		assertEquals(List.of(), titulos());
		assertEquals(List.of(), titulos());
		// Pasa un dia: el sustituto de AppRate guarda la fecha del primer arranque
		SharedPreferences rate = app.getSharedPreferences("apprate", 0);
		// Taking 24*3600*1000 = 86,400,000 ms off the stored "primero" moves it back; the L suffix
		// keeps the product a long, and an absent key reads as 0.
		rate.edit().putLong("primero", rate.getLong("primero", 0) - 24L * 3600 * 1000).commit();
		assertEquals(List.of(app.getString(R.string.rateTitulo)), titulos());
	}

	/** Launches MainActivity once more and gives the titles of the dialogs it shows. */
	private static List<String> titulos() {
		// Without the reset, dialogs of earlier launches would still be in getShownDialogs and add
		// their titles.
		ShadowDialog.reset();
		Host.lanzar();
		List<String> t = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			t.add(String.valueOf(shadowOf(d).getTitle()));
		return t;
	}
}
