/*
 * Shows a wait dialog when built. In the background, it compresses the given bitmap and a
 * scaled-down copy to JPEG, uploads both through ImgActions.subir and takes the link from each
 * response. Back on the UI thread, it hides the dialog and stores both URLs in the page's Bundle,
 * or shows an error alert if any step failed.
 */
package com.jalreno.profile;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.util.Utils;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.media.ImgActions;
import com.jalreno.wizard.profile.ProfileFotoPage;

import java.io.ByteArrayOutputStream;

/**
 * Uploads the profile photo and a small copy, and leaves their URLs in the photo page's data
 * (k_foto and k_foto_mini). The wait dialog keeps the wizard from finishing before that.
 */
public class TareaSubirImagen extends AsyncTask<Bitmap, Void, String[]> {

	/**
	 * Longest side of the small copy, in pixels.
	 */
	private static final int MINI = 128;

	private ProfileActivity c;
	private Bundle b;

	public TareaSubirImagen(ProfileActivity c, Bundle mData, boolean cancelable) {
		this.c = c;
		this.b = mData;
		if (cancelable) {
			Utils.mostrarCargandoCancelable(c, c.getString(R.string.espera), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancelled AsyncTask does not run onPostExecute, so no URL is stored.
					cancel(true);
				}
			});
		} else {
			Utils.mostrarCargando(c, c.getString(R.string.espera));
		}
	}

	@Override
	protected String[] doInBackground(Bitmap... bm) {
		try {
			// The small copy keeps the aspect ratio; getResizedBitmap only scales down
			int lado = Math.max(bm[0].getWidth(), bm[0].getHeight());
			// Example: 1024x768 gives lado 1024, height 768*128/1024 = 96 and width 1024*128/1024
			// = 128.
			Bitmap mini = MensajeImagen.getResizedBitmap(bm[0], bm[0].getHeight() * MINI / lado, bm[0].getWidth() * MINI / lado);
			// The two uploads run one after the other; if either fails, neither URL is kept.
			return new String[] {subir(bm[0]), subir(mini)};
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String subir(Bitmap bm) throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		// Takes the first <image_link> match; if it is missing, the failure is caught in
		// doInBackground, which returns null.
		return MensajeImagen.getValorDotAll(ImgActions.subir(jpg.toByteArray(), null, null), "<image_link>(.*)</image_link>").get(0);
	}

	@Override
	protected void onPostExecute(String[] urls) {
		Utils.ocultarCargando();
		// null means a failure in doInBackground, so the page keeps its previous values.
		if (urls != null) {
			b.putString(ProfileFotoPage.KEY_FOTO, urls[0]);
			b.putString(ProfileFotoPage.KEY_FOTO_MINI, urls[1]);
		} else {
			Utils.mostrarAlert(c, R.string.error, R.string.errorImagen);
		}
	}
}
