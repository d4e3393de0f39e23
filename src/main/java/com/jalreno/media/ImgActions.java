/*
 * Starts a gallery pick or a camera capture for a destination and keeps that destination in a
 * field until the result comes back through onResultado. The chosen image is read into memory,
 * copied to a fresh file and shown at once as a MensajeImagen, then uploaded off the main thread.
 * When the upload ends, the message gets the URL or the error state, and the URL is sent to the
 * destination. The static subir does the HTTP POST and is also used for profile photos, without
 * progress.
 */
package com.jalreno.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalreno.MainActivity;
import com.jalreno.bean.IDestino;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.ws.WSPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends gallery or camera images to a room or private: the image is shown locally, uploaded to
 * the image host, and its URL is sent as "4~~#" + URL.
 */
public class ImgActions {

	// Unlike 25 (options and profile) and 1889 (location settings)
	private static final int GALERIA = 1887;
	private static final int CAMARA = 1888;

	private MainActivity a;
	/**
	 * One pending pick at a time: a second call before the result replaces the destination the
	 * image will go to.
	 */
	private IDestino destino;

	public ImgActions(MainActivity a) {
		this.a = a;
	}

	public void abrirGaleria(IDestino d) {
		destino = d;
		a.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALERIA);
	}

	public void sacarFoto(IDestino d) {
		destino = d;
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to the shared temp file instead of a thumbnail in the
		// result Intent.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(a)));
		a.startActivityForResult(i, CAMARA);
	}

	/**
	 * MainActivity passes every result here: only successful gallery and camera results are
	 * handled.
	 */
	public void onResultado(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and results for other request codes are ignored here.
		if ((requestCode != GALERIA && requestCode != CAMARA) || resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			// Each image is copied to a file of its own: the row reads it again from localPath, and
			// the camera's file is reused for the next photo.
			InputStream in = requestCode == CAMARA ? new FileInputStream(getTempFile(a)) : a.getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// 8192-byte reads until the stream ends, when read returns -1.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Named by the current time in milliseconds, next to the temp file, so the next photo
			// does not overwrite it.
			File f = new File(getTempFile(a).getParentFile(), System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bytes.writeTo(out);
			out.close();

			MensajeImagen msg = new MensajeImagen(a, destino, f.getAbsolutePath());
			// Shown before the upload, so the local image and its progress appear at once.
			a.onImagen(msg);
			subir(msg, bytes.toByteArray());
		} catch (IOException e) {
			// A read or write failure stops here: no row is added and nothing is sent.
			e.printStackTrace();
		}
	}

	private void subir(final MensajeImagen msg, final byte[] jpg) {
		// Stays true for the whole upload and is cleared on the UI thread when it ends.
		msg.descargando = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Runs on a background thread; any exception gives null, which leaves the
					// message in its error state.
					return subir(jpg, msg, a);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String respuesta) {
				msg.descargando = false;
				// With no answer or no <image_link>, cargarResponse leaves url = ERROR
				msg.cargarResponse(respuesta);
				if (MensajeImagen.ERROR.equals(msg.url)) {
					msg.setError();
				} else {
					// Only a real image URL is sent to the destination.
					msg.destino.enviarMensaje(a, "4~~#" + msg.url, false);
				}
				// Refreshed in both cases so the row leaves its uploading look.
				a.refrescarAdapterDestino(msg.destino);
			}
		}.execute();
	}

	/**
	 * Uploads an image to the image host (WSPool.IMG_HOST) in an image/jpeg POST and returns the
	 * response body. With msg, the progress is noted in the message and its list is refreshed.
	 */
	public static String subir(final byte[] jpg, final MensajeImagen msg, final MainActivity a) throws Exception {
		HttpPost post = new HttpPost(WSPool.IMG_HOST);
		post.setEntity(new ByteArrayEntity(jpg, ContentType.create("image/jpeg")) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				// At least 8192 bytes, otherwise a twentieth of the image. Example: 1,000,000
				// bytes gives 50,000-byte chunks in 20 writes; 100,000 bytes gives 8192-byte
				// chunks in 13 writes, the last of 1,696 bytes.
				int bloque = Math.max(8192, jpg.length / 20);
				for (int i = 0; i < jpg.length; i += bloque) {
					out.write(jpg, i, Math.min(bloque, jpg.length - i));
					if (msg != null) {
						// Bytes written so far, capped at the length: the last chunk above reports
						// 100000 of 100000.
						msg.updateProgreso(Math.min(i + bloque, jpg.length), jpg.length);
						// writeTo runs on the HTTP thread, so the list refresh is posted to the UI
						// thread.
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								a.refrescarAdapterDestino(msg.destino);
							}
						});
					}
				}
				out.flush();
			}
		});
		HttpResponse response = new DefaultHttpClient().execute(post);
		// Body decoded as UTF-8; callers pull the <image_link> value from it.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * The only file the camera writes to, the same for any Context of the app.
	 */
	public static File getTempFile(Context c) {
		File dir = new File(Environment.getExternalStorageDirectory(), c.getPackageName());
		// Called every time; it does nothing when the folder already exists.
		dir.mkdirs();
		// A fixed name, so each capture overwrites the last; onResultado copies the photo out
		// first.
		return new File(dir, "tmp.jpg");
	}
}
