/*
 * Models an image entry in a conversation: either one we send from a local file, or one received
 * as a marked message that carries a link. An outgoing image starts with localPath set and no url.
 * cargarResponse later fills url from text containing an image_link element, or sets it to ERROR
 * when none is found. updateProgreso tracks a transfer through progreso and size, and
 * getBitmapLocal decodes the local file into a thumbnail of at most 256 by 256. getMensaje returns
 * the localized error text only after setError has been called.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IDestino;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.IMensajeDestino;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@AdapterItem(holder = MensajesAdapter.MensajeImagenHolder.class, layout = R.layout.mensaje_imagen)
public class MensajeImagen implements IMensaje<String>, IMensajeDestino {
	
	public Context c;
	public String usuario, localPath, url;
	public IDestino destino;
	/**
	 * size starts at 100 and is replaced only by a positive total in updateProgreso.
	 */
	public long timestamp, progreso, size = 100;
	public boolean mio, descargando, error;
	/**
	 * Value written to url when no link can be parsed. Because url is then non-null, isNoCargado
	 * returns false.
	 */
	public static final String ERROR = "-1";
	
	/**
	 * Outgoing constructor: mio is true and url is unset, so isNoCargado stays true until
	 * cargarResponse runs.
	 */
	public MensajeImagen(Context c, IDestino destino, String localPath) {
		super();
		this.c = c;
		this.destino = destino;
		this.timestamp = System.currentTimeMillis();
		this.mio = true;
		this.localPath = localPath;
	}
	
	/**
	 * Incoming constructor: drops the first four characters, the length of the "4~~#" marker, so
	 * "4~~#abc" gives url "abc". Input shorter than four characters throws.
	 */
	public MensajeImagen(Context c, String usuario, String mensaje) {
		super();
		this.c = c;
		this.usuario = usuario;
		this.timestamp = System.currentTimeMillis();
		this.mio = false;
		this.url = mensaje.substring(("4~~#").length());
	}

	@Override
	public String getMensaje() {
		if (isError()) {
			return c.getString(R.string.errorImagen);
		} else {
			return "";
		}
	}
	
	public String getNombre() {
		// With a target, our own images show our nick and received ones the sender's.
		// Without a target, usuario is shown as is.
		if (destino != null) {
			if (mio) {
				return Usuario.getNick(destino.getChat().getNick());
			} else {
				return Usuario.getNick(usuario);
			}
		} else {
			return usuario;
		}
	}
	
	/**
	 * True only when both a remote link and a local file path are known.
	 */
	public boolean isCargado() {
		return url != null && localPath != null;
	}
	
	public boolean isError() {
		return error;
	}
	
	public boolean isNoCargado() {
		return url == null;
	}
	
	public void setError() {
		error = true;
	}
	
	public Bitmap getBitmapLocal() {
		Bitmap picture;
		picture = BitmapFactory.decodeFile(localPath);
		picture = MensajeImagen.getResizedBitmap(picture, 256, 256);
		return picture;
	}

	/**
	 * Scales only when either side exceeds its limit, and then to exactly newWidth by newHeight
	 * without keeping the aspect ratio. With limits of 256 by 256, a 512x256 bitmap gets scales
	 * 0.5 and 1.0 and becomes 256x256. Smaller bitmaps are returned unchanged. Note that the
	 * height parameter comes first.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (width > newWidth || height > newHeight) {
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			return resizedBitmap;
		} else {
			return bm;
		}
	}

	/**
	 * Takes the first match of the image_link pattern. When nothing matches, get(0) throws and url
	 * becomes ERROR. Because the pattern is greedy and uses DOTALL, everything from the first
	 * opening tag to the last closing tag forms one match.
	 */
	public void cargarResponse(String result) {
		try {
			this.url = getValorDotAll(result, "<image_link>(.*)</image_link>").get(0);
		} catch (Exception e) {
			this.url = ERROR;
			e.printStackTrace();
		}
	}

	/**
	 * Collects the last capturing group of each match and skips empty results. For example,
	 * pattern "<a>(.*?)</a>" on "<a>x</a><a></a>" gives ["x"].
	 */
	public static List<String> getValorDotAll(String html, String expresion) throws Exception {
		// Entrada para buscar valores
		CharSequence inputStr = html;
		// Expresion regex
		String patternStr = expresion;
		// Compila un pattern para la exprecion
		Pattern pattern = Pattern.compile(patternStr, Pattern.DOTALL);
		// Crear el hanlder de coincidencias (Matcher) para que coincida la expresion con la entrada (input)
		Matcher matcher = pattern.matcher(inputStr);

		List<String> res = new ArrayList<String>();
		// Amientras encuentre una coincidencia
		while (matcher.find()) {
			// Obiende el ultimo grupo con la clave entre ()
			String r = matcher.group(matcher.groupCount());
			if (!"".equals(r)) {
				res.add(r);
			}
		}
		return res;
	}

	/**
	 * A tam of zero or less keeps the previous size, so an unknown total leaves the default of 100
	 * in place.
	 */
	public void updateProgreso(long p, long tam) {
		progreso = p;
		if (tam > 0) {
			this.size = tam;
		}
	}

	@Override
	public IDestino getDestino() {
		return destino;
	}

	@Override
	public void setDestino(IDestino destino) {
		this.destino = destino;
	}

}
