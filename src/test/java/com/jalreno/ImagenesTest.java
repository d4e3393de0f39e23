/*
 * Drives sending an image end to end: a menu item opens a dialog, its buttons decide whether a
 * gallery pick or a camera capture activity is started, and the result fed back is uploaded and
 * sent as a line holding "4~~#" then an http URL. The second user from otro reads that line and
 * sends it back, and the test checks it arrives as a MensajeImagen that is not mio and carries
 * that user's nick. png gives the bytes the content resolver or the camera file returns.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.novoda.imageloader.core.model.ImageTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImagenesTest extends Host {

	@Test
	public void galeriaEnSala() throws Exception {
		conectar("mediaImgS");
		OtroUsuario otro = otro("mediaOtroS", "#media_img");
		Sala s = entrar("#media_img");

		shadowOf(a).clickMenuItem(R.id.imagen);
		// The menu click alone starts no activity; only the positive button of the dialog it opens
		// does.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		pulsar(DialogInterface.BUTTON_POSITIVE);
		IntentForResult galeria = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());

		// Uploads run as AsyncTasks, and sending their executor into this list holds them back, so
		// the row can be checked mid-upload (image shown, progreso visible) before they are run by
		// hand below.
		List<Runnable> subidas = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(subidas::add);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver returns the png bytes for this uri, so reading the picked image
		// needs no real media store.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(uri));
		esperar(() -> ultimo(s, MensajeImagen.class) != null);
		View fila = vista(s, MensajeImagen.class);
		assertNotNull(((ImageView) fila.findViewById(R.id.img)).getDrawable());
		assertEquals(View.VISIBLE, fila.findViewById(R.id.progreso).getVisibility());

		for (Runnable r : subidas) r.run();
		String linea = otro.esperar(10, "PRIVMSG #media_img :4~~#http");
		assertNotNull(linea);
		String url = linea.substring(linea.indexOf("4~~#") + 4);
		// After the upload the same local message takes the URL, its progress bar goes GONE and
		// the image's ImageTag carries the URL.
		esperar(() -> url.equals(ultimo(s, MensajeImagen.class).url));
		fila = vista(s, MensajeImagen.class);
		assertEquals(View.GONE, fila.findViewById(R.id.progreso).getVisibility());
		assertEquals(url, ((ImageTag) fila.findViewById(R.id.img).getTag()).url);

		// Echoing the URL from the other user checks receiving: the newest MensajeImagen must turn
		// into one not mio, with the same URL and the other user's name.
		otro.sendMessage("#media_img", "4~~#" + url);
		esperar(() -> !ultimo(s, MensajeImagen.class).mio);
		assertEquals(url, ultimo(s, MensajeImagen.class).url);
		assertEquals("mediaOtroS", ultimo(s, MensajeImagen.class).getNombre());
	}

	@Test
	public void fotoEnPrivado() throws Exception {
		conectar("mediaImgP");
		OtroUsuario otro = otro("mediaOtroP");
		String yo = a.getService().getChats().get(0).getNick();
		otro.sendMessage(yo, "hola");
		esperar(() -> a.getService().getPrivados().size() == 1);
		Privado p = a.getService().getPrivados().get(0);
		a.showPrivados(p);
		Medios.instalar();

		shadowOf(a).clickMenuItem(R.id.foto);
		// The negative button starts nothing, so the item is clicked again to reach the positive
		// path.
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).clickMenuItem(R.id.foto);
		pulsar(DialogInterface.BUTTON_POSITIVE);
		IntentForResult camara = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// Writing the png to the file the intent names in EXTRA_OUTPUT gives the result handler a
		// real image to read, as a camera app would.
		Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(salida.getPath()).toPath(), png());
		// A RESULT_CANCELED comes first and must send nothing; the later check that exactly one
		// MensajeImagen exists shows only the OK result added one.
		shadowOf(a).receiveResult(camara.intent, Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(camara.intent, Activity.RESULT_OK, null);

		// In a private the PRIVMSG target is the other user's nick, not a channel.
		String linea = otro.esperar(10, "PRIVMSG mediaOtroP :4~~#http");
		assertNotNull(linea);
		String url = linea.substring(linea.indexOf("4~~#") + 4);
		esperar(() -> ultimo(p, MensajeImagen.class) != null && url.equals(ultimo(p, MensajeImagen.class).url));
		assertEquals(1, mensajes(p, MensajeImagen.class).size());
		assertEquals("mediaImgP", ultimo(p, MensajeImagen.class).getNombre());

		otro.sendMessage(yo, "4~~#" + url);
		esperar(() -> !ultimo(p, MensajeImagen.class).mio);
		View fila = vista(p, MensajeImagen.class);
		assertEquals(url, ((ImageTag) fila.findViewById(R.id.img).getTag()).url);
		assertEquals("mediaOtroP", ((TextView) fila.findViewById(R.id.txtNick)).getText().toString());
	}

	/** A small real PNG, as a gallery or camera gives it. */
	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Nothing is drawn, so the 64 by 48 RGB image is all black; ImageIO encodes it as PNG into
		// memory.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
