package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.media.ImgActions;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaCreadoJSON;

import org.jibble.pircbot.PircBot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VerPerfilTest {
	private static final String SALA = "#perfil-ver";
	private final Application app = RuntimeEnvironment.getApplication();

	/** An image of that size on the image host; its URL. */
	private static String imagen(int ancho, int alto) throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		return MensajeImagen.getValorDotAll(ImgActions.subir(jpg.toByteArray(), null, null), "<image_link>(.*)</image_link>").get(0);
	}

	/** The row of the right drawer's user list whose text starts with the nick. */
	private static View fila(MainActivity a, String nick) {
		ViewGroup lst = a.drawerRight.lst;
		for (int i = 0; i < lst.getChildCount(); i++) {
			TextView t = (TextView) lst.getChildAt(i).findViewById(R.id.txt);
			if (t != null && t.getText().toString().startsWith(nick))
				return lst.getChildAt(i);
		}
		return null;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The width of the image loaded into the view; 0 while it shows a drawable of the app. */
	private static int ancho(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId() > 0 ? 0 : ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void perfilDeOtroUsuarioEnLaSala() throws Exception {
		Host.servidores();
		// Me, with a profile, in Madrid
		PerfilTest.conPerfil(PerfilTest.perfil("Yo", 0, 40.42, -3.7, "Madrid", "es"), PerfilTest.perfilExt("", 0, 0));
		PerfilTest.posicion(40.42, -3.7);

		// Ana, with hers, in Paris: her IRC login is her profile id
		PerfilJSON ana = PerfilTest.perfil("Ana", 1, 48.86, 2.35, "Paris", "fr");
		ana.nacimiento = System.currentTimeMillis() - (30 * 365 + 10) * 86400000L;
		ana.fotoMini = imagen(32, 24);
		PerfilExtJSON anaExt = PerfilTest.perfilExt("Me gusta leer", 2, 1);
		anaExt.foto = imagen(64, 48);
		final RespuestaCreadoJSON ra = PerfilTest.alta(ana, anaExt);
		PircBot otra = new PircBot() {
			{
				setName("_2_verperfil-ana");
				setLogin(String.valueOf(ra.id));
			}
		};
		otra.connect("127.0.0.1", 6667);

		Host.configurado("verperfil-yo");
		MainActivity a = Host.lanzar().get();
		assertTrue(Host.hasta(10, () -> a.getService().conectados() == 1));
		Sala s = new Sala(SALA, 0, "", a.getService().getChat(Host.IRC));
		a.getService().joinSala(s);
		a.showSalas(s);
		assertTrue(Host.hasta(10, () -> fila(a, "verperfil-yo") != null));
		otra.joinChannel(SALA);
		// Her login looked up, her profile fetched: her distance and photo in the user list
		assertTrue(Host.hasta(10, () -> fila(a, "verperfil-ana") != null && texto(fila(a, "verperfil-ana"), R.id.txt).matches("verperfil-ana 1052.*km")));
		ImageView mini = (ImageView) fila(a, "verperfil-ana").findViewById(R.id.img);
		assertTrue(Host.hasta(5, () -> ancho(mini) == 32));

		// "ver perfil" from her popup
		View v = fila(a, "verperfil-ana");
		ListView lst = a.drawerRight.lst;
		lst.getOnItemLongClickListener().onItemLongClick(lst, v, lst.getPositionForView(v), 0);
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.verPerfil)
				menu.performItemClick(null, i, 0);
		assertTrue(Host.hasta(5, () -> shadowOf(a).peekNextStartedActivity() != null));
		ViewProfileActivity va = Robolectric.buildActivity(ViewProfileActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("verperfil-ana", va.getTitle().toString());
		View p = va.getWindow().getDecorView();
		assertTrue(Host.hasta(5, () -> ancho((ImageView) p.findViewById(R.id.imgFoto)) == 64));
		assertEquals("Ana, 30 " + va.getString(R.string.years), texto(p, R.id.txtNombre));
		assertTrue(texto(p, R.id.txtUbicacion).matches("Paris 1052.*km"));
		assertEquals(R.drawable.female, shadowOf(((ImageView) p.findViewById(R.id.imgSexo)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.banderafr, shadowOf(((ImageView) p.findViewById(R.id.imgPais)).getDrawable()).getCreatedFromResId());
		assertEquals("Me gusta leer", texto(p, R.id.txtSobreMi));
		assertEquals(va.getResources().getStringArray(R.array.buscas)[2], texto(p, R.id.txtBus));
		assertEquals(va.getResources().getStringArray(R.array.relation)[1], texto(p, R.id.txtRel));
		otra.disconnect();
	}
}
