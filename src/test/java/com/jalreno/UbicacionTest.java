/*
 * A Robolectric test of sending and receiving a location in a room. The menu's location item is
 * used first with no position and then with one set by posicion. A location line sent by another
 * client must then show as a map tile under that client's nick.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.mensajes.MensajeUbicacion;
import com.jalreno.ws.WSPool;
import com.novoda.imageloader.core.model.ImageTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class UbicacionTest extends Host {

	@Test
	@Config(qualifiers = "es-rES")
	public void ubicacionEnSala() throws Exception {
		conectar("mediaGps");
		OtroUsuario otro = otro("mediaOtroG", "#media_gps");
		Sala s = entrar("#media_gps");

		// Sin posicion: el aviso ofrece los ajustes de localizacion y no se envia nada
		shadowOf(a).clickMenuItem(R.id.ubicacion);
		assertEquals(a.getString(R.string.localizacionErrorTxt), shadowOf(dialogo()).getMessage().toString());
		pulsar(DialogInterface.BUTTON_POSITIVE);
		IntentForResult ajustes = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustes.intent.getAction());
		assertNull(ultimo(s, MensajeUbicacion.class));

		posicion(40.4168, -3.7038);
		shadowOf(a).clickMenuItem(R.id.ubicacion);
		// The app sends the position as a room line with the latitude and longitude between #
		// marks, written as given.
		assertNotNull(otro.esperar(10, "PRIVMSG #media_gps :3~~#40.4168#-3.7038#"));
		esperar(() -> ultimo(s, MensajeUbicacion.class) != null);
		// The map image URL comes from getTileNumber with the same coordinates and 16; that 16
		// appears as the /16/ path segment checked below.
		assertEquals(MensajeUbicacion.getTileNumber(40.4168, -3.7038, 16), ((ImageTag) vista(s, MensajeUbicacion.class).findViewById(R.id.img).getTag()).url);

		otro.sendMessage("#media_gps", "3~~#41.3874#2.1686#");
		// Waits for the latest location message to be someone else's, which is the one the other
		// client just sent.
		esperar(() -> !ultimo(s, MensajeUbicacion.class).mio);
		View fila = vista(s, MensajeUbicacion.class);
		String mapa = ((ImageTag) fila.findViewById(R.id.img).getTag()).url;
		assertTrue(mapa, mapa.startsWith(WSPool.TILE_HOST + "/16/"));
		assertEquals(MensajeUbicacion.getTileNumber(41.3874, 2.1686, 16), mapa);
		assertEquals("mediaOtroG", ((TextView) fila.findViewById(R.id.txtNick)).getText().toString());
		assertEquals(View.GONE, fila.findViewById(R.id.progreso).getVisibility());
	}
}
