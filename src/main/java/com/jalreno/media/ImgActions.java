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
 * Envia imagenes de la galeria o de la camara a una sala o privado: la imagen se muestra en local,
 * se sube al servidor de imagenes y su URL se envia como "4~~#" + URL.
 */
public class ImgActions {

	// Distintos de 25 (opciones y perfil) y de 1889 (ajustes de localizacion)
	private static final int GALERIA = 1887;
	private static final int CAMARA = 1888;

	private MainActivity a;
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
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(a)));
		a.startActivityForResult(i, CAMARA);
	}

	/**
	 * MainActivity pasa aqui todos los resultados: solo se atienden los de la galeria y la camara
	 * que terminan bien.
	 */
	public void onResultado(int requestCode, int resultCode, Intent data) {
		if ((requestCode != GALERIA && requestCode != CAMARA) || resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			// Cada imagen se copia a su propio fichero: la fila la vuelve a leer de localPath y el
			// fichero de la camara se reutiliza en la siguiente foto.
			InputStream in = requestCode == CAMARA ? new FileInputStream(getTempFile(a)) : a.getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			File f = new File(getTempFile(a).getParentFile(), System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bytes.writeTo(out);
			out.close();

			MensajeImagen msg = new MensajeImagen(a, destino, f.getAbsolutePath());
			a.onImagen(msg);
			subir(msg, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void subir(final MensajeImagen msg, final byte[] jpg) {
		msg.descargando = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return subir(jpg, msg, a);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String respuesta) {
				msg.descargando = false;
				// Sin respuesta o sin <image_link>, cargarResponse deja url = ERROR
				msg.cargarResponse(respuesta);
				if (MensajeImagen.ERROR.equals(msg.url)) {
					msg.setError();
				} else {
					msg.destino.enviarMensaje(a, "4~~#" + msg.url, false);
				}
				a.refrescarAdapterDestino(msg.destino);
			}
		}.execute();
	}

	/**
	 * Sube una imagen al servidor de imagenes (WSPool.IMG_HOST) en un POST image/jpeg y devuelve el
	 * cuerpo de la respuesta. Con msg, el progreso se apunta en el mensaje y se refresca su lista.
	 */
	public static String subir(final byte[] jpg, final MensajeImagen msg, final MainActivity a) throws Exception {
		HttpPost post = new HttpPost(WSPool.IMG_HOST);
		post.setEntity(new ByteArrayEntity(jpg, ContentType.create("image/jpeg")) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				int bloque = Math.max(8192, jpg.length / 20);
				for (int i = 0; i < jpg.length; i += bloque) {
					out.write(jpg, i, Math.min(bloque, jpg.length - i));
					if (msg != null) {
						msg.updateProgreso(Math.min(i + bloque, jpg.length), jpg.length);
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
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * El unico fichero donde escribe la camara, el mismo para cualquier Context de la aplicacion.
	 */
	public static File getTempFile(Context c) {
		File dir = new File(Environment.getExternalStorageDirectory(), c.getPackageName());
		dir.mkdirs();
		return new File(dir, "tmp.jpg");
	}
}
