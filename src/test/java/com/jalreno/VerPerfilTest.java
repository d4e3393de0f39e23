/*
 * Robolectric tests of another user's profile. PerfilTest's helpers create a profile for the app
 * and for other users, and the other IRC clients join with their profile id as login. The tests
 * check the distance and photo in the room's user list, and the fields of ViewProfileActivity
 * opened from the popup or from an intent.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.media.ImgActions;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaCreadoJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VerPerfilTest extends Host {
	private static final String SALA = "#perfil-ver";

	/** An image of that size on the image host; its URL. */
	private static String imagen(int ancho, int alto) throws Exception {
		// A blank JPEG of the given size is uploaded with ImgActions.subir, and the first
		// image_link match in the reply is the URL. The sizes 32 and 64 later tell which photo was
		// loaded.
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		return MensajeImagen.getValorDotAll(ImgActions.subir(jpg.toByteArray(), null, null), "<image_link>(.*)</image_link>").get(0);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The width of the image loaded into the view; 0 while it shows a drawable of the app. */
	private static int ancho(ImageView v) {
		// A drawable from the app's resources has a resource id above 0 and counts as nothing
		// loaded, so a wait for a width only passes once a downloaded bitmap is in the view.
		return shadowOf(v.getDrawable()).getCreatedFromResId() > 0 ? 0 : ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void perfilDeOtroUsuarioEnLaSala() throws Exception {
		servidores();
		// Me, with a profile, in Madrid
		PerfilTest.conPerfil(PerfilTest.perfil("Yo", 0, 40.42, -3.7, "Madrid", "es"), PerfilTest.perfilExt("", 0, 0));
		posicion(40.42, -3.7);

		// Ana, with hers, in Paris: her IRC login is her profile id
		PerfilJSON ana = PerfilTest.perfil("Ana", 1, 48.86, 2.35, "Paris", "fr");
		// (30 × 365 + 10) days is 10,960 days, which covers the 7 or 8 leap days in 30 years, so
		// she is 30. The L keeps the 946,944,000,000 ms product from overflowing an int.
		ana.nacimiento = System.currentTimeMillis() - (30 * 365 + 10) * 86400000L;
		ana.fotoMini = imagen(32, 24);
		PerfilExtJSON anaExt = PerfilTest.perfilExt("Me gusta leer", 2, 1);
		anaExt.foto = imagen(64, 48);
		final RespuestaCreadoJSON ra = PerfilTest.alta(ana, anaExt);
		// The nick has _2_ in front, and the login is the profile id returned by alta.
		OtroUsuario otra = new OtroUsuario("_2_verperfil-ana", String.valueOf(ra.id));

		conectar("verperfil-yo");
		irA(SALA, null);
		// Waits for the app's own row so that her join arrives after the app is in the room.
		esperar(() -> fila(a.drawerRight.lst, "_1_verperfil-yo") != null);
		otra.joinChannel(SALA);
		// Her login looked up, her profile fetched: her distance and photo in the user list
		esperar(() -> fila(a.drawerRight.lst, "_2_verperfil-ana") != null && texto(fila(a.drawerRight.lst, "_2_verperfil-ana"), R.id.txt).matches("verperfil-ana 1052.*km"));
		ImageView mini = (ImageView) fila(a.drawerRight.lst, "_2_verperfil-ana").findViewById(R.id.img);
		esperar(() -> ancho(mini) == 32);

		// "ver perfil" from her popup
		popup(a.drawerRight.lst, "_2_verperfil-ana", R.id.verPerfil);
		esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		ViewProfileActivity va = abrir(ViewProfileActivity.class, shadowOf(a).getNextStartedActivity());
		// ViewProfileActivity's private field h is read by reflection and handed to
		// PantallasTest.completo.
		Field h = ViewProfileActivity.class.getDeclaredField("h");
		h.setAccessible(true);
		PantallasTest.completo(h.get(va));
		assertEquals("verperfil-ana", va.getTitle().toString());
		View p = va.getWindow().getDecorView();
		esperar(() -> ancho((ImageView) p.findViewById(R.id.imgFoto)) == 64);
		// The 30 comes from the birth date set above.
		assertEquals("Ana, 30 " + va.getString(R.string.years), texto(p, R.id.txtNombre));
		assertTrue(texto(p, R.id.txtUbicacion).matches("Paris 1052.*km"));
		assertEquals(R.drawable.female, shadowOf(((ImageView) p.findViewById(R.id.imgSexo)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.banderafr, shadowOf(((ImageView) p.findViewById(R.id.imgPais)).getDrawable()).getCreatedFromResId());
		assertEquals("Me gusta leer", texto(p, R.id.txtSobreMi));
		// perfilExt's arguments 2 and 1 pick these entries of the buscas and relation arrays.
		assertEquals(va.getResources().getStringArray(R.array.buscas)[2], texto(p, R.id.txtBus));
		assertEquals(va.getResources().getStringArray(R.array.relation)[1], texto(p, R.id.txtRel));
	}

	@Test
	public void perfilDeUnUsuarioAusente() throws Exception {
		servidores();
		PerfilTest.conPerfil(PerfilTest.perfil("Yo", 0, 40.42, -3.7, "Madrid", "es"), PerfilTest.perfilExt("", 0, 0));
		posicion(40.42, -3.7);
		RespuestaCreadoJSON re = PerfilTest.alta(PerfilTest.perfil("Eva", 1, 48.86, 2.35, "Paris", "fr"), PerfilTest.perfilExt("", 0, 0));
		// Eva, away, already in the room (not its op): her login comes in the USERHOST reply, '-' for away
		otro("verperfil-op", SALA + "-aus");
		OtroUsuario eva = new OtroUsuario("_2_verperfil-eva", String.valueOf(re.id));
		eva.sendRawLine("AWAY :fuera");
		eva.joinChannel(SALA + "-aus");
		// Waits until Eva is in the room, so the app finds her already there when it joins.
		esperar(() -> eva.getChannels().length == 1);
		conectar("verperfil-yo2");
		irA(SALA + "-aus", null);
		esperar(() -> fila(a.drawerRight.lst, "_2_verperfil-eva") != null && texto(fila(a.drawerRight.lst, "_2_verperfil-eva"), R.id.txt).matches("verperfil-eva 1052.*km"));
	}

	@Test
	public void banderaDelReinoUnido() throws Exception {
		servicio();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class).putExtra(ViewProfileActivity.KEY_NICK, "tom")
				.putExtra(ViewProfileActivity.KEY_PROFILE, PerfilTest.perfil("Tom", 0, 51.51, -0.13, "London", "gb"))
				.putExtra(ViewProfileActivity.KEY_PROFILE_EXT, PerfilTest.perfilExt("", 0, 0));
		ImageView pais = (ImageView) abrir(ViewProfileActivity.class, i).findViewById(R.id.imgPais);
		assertEquals(View.VISIBLE, pais.getVisibility());
		// Country code gb shows the banderauk drawable, whose name differs from the code.
		assertEquals(R.drawable.banderauk, shadowOf(pais.getDrawable()).getCreatedFromResId());
	}
}
