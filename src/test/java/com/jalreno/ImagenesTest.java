package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagenesTest extends Sesion {

	@Test
	public void galeriaEnSala() throws Exception {
		iniciar("mediaImgS");
		otro = new OtroUsuario("mediaOtroS");
		otro.joinChannel("#media_img");
		entrar("#media_img");
		Sala s = a.getSalasFrag().getCurrent();

		shadowOf(a).clickMenuItem(R.id.imagen);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		IntentForResult galeria = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());

		List<Runnable> subidas = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(subidas::add);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(hasta(() -> ultimo(s, MensajeImagen.class) != null));
		View fila = fila(s, MensajeImagen.class);
		assertNotNull(((ImageView) fila.findViewById(R.id.img)).getDrawable());
		assertEquals(View.VISIBLE, fila.findViewById(R.id.progreso).getVisibility());

		for (Runnable r : subidas) r.run();
		String linea = otro.esperar(10, "PRIVMSG #media_img :4~~#http");
		assertNotNull(linea);
		String url = linea.substring(linea.indexOf("4~~#") + 4);
		assertTrue(hasta(() -> url.equals(ultimo(s, MensajeImagen.class).url)));
		fila = fila(s, MensajeImagen.class);
		assertEquals(View.GONE, fila.findViewById(R.id.progreso).getVisibility());
		assertEquals(url, ((ImageTag) fila.findViewById(R.id.img).getTag()).url);

		otro.sendMessage("#media_img", "4~~#" + url);
		assertTrue(hasta(() -> !ultimo(s, MensajeImagen.class).mio));
		assertEquals(url, ultimo(s, MensajeImagen.class).url);
		assertEquals("mediaOtroS", ultimo(s, MensajeImagen.class).getNombre());
	}

	@Test
	public void fotoEnPrivado() throws Exception {
		iniciar("mediaImgP");
		otro = new OtroUsuario("mediaOtroP");
		String yo = a.getService().getChats().get(0).getNick();
		otro.sendMessage(yo, "hola");
		assertTrue(hasta(() -> a.getService().getPrivados().size() == 1));
		Privado p = a.getService().getPrivados().get(0);
		a.showPrivados(p);
		Robolectric.setupContentProvider(Escaner.class, MediaStore.AUTHORITY);

		shadowOf(a).clickMenuItem(R.id.foto);
		pulsar(dialogo(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).clickMenuItem(R.id.foto);
		pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
		IntentForResult camara = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(salida.getPath()).toPath(), png());
		shadowOf(a).receiveResult(camara.intent, Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(camara.intent, Activity.RESULT_OK, null);

		String linea = otro.esperar(10, "PRIVMSG mediaOtroP :4~~#http");
		assertNotNull(linea);
		String url = linea.substring(linea.indexOf("4~~#") + 4);
		assertTrue(hasta(() -> ultimo(p, MensajeImagen.class) != null && url.equals(ultimo(p, MensajeImagen.class).url)));
		assertEquals(1, count(p, MensajeImagen.class));
		assertEquals("mediaImgP", ultimo(p, MensajeImagen.class).getNombre());

		otro.sendMessage(yo, "4~~#" + url);
		assertTrue(hasta(() -> !ultimo(p, MensajeImagen.class).mio));
		View fila = fila(p, MensajeImagen.class);
		assertEquals(url, ((ImageTag) fila.findViewById(R.id.img).getTag()).url);
		assertEquals("mediaOtroP", ((TextView) fila.findViewById(R.id.txtNick)).getText().toString());
	}

	/** The device's media scanner, which Android asks for the camera's output file: it keeps the file's own Uri. */
	public static class Escaner extends ContentProvider {
		public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
