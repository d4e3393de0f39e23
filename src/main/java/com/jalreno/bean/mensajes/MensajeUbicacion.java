/*
 * Chat list item for a shared location, built either as the user's own outgoing message or parsed
 * from an incoming one. The two coordinates double as a state marker: -1 for both means not yet
 * set, and -2 for both means the incoming text could not be parsed. Once the coordinates are
 * valid, a map tile URL on WSPool.TILE_HOST at zoom 16 is stored in mapa, and a non-null mapa is
 * what marks the message as loaded.
 */
package com.jalreno.bean.mensajes;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;
import com.jalreno.bean.IDestino;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.IMensajeDestino;
import com.jalreno.bean.Usuario;
import com.jalreno.listas.MensajesAdapter;
import com.jalreno.ws.WSPool;

@AdapterItem(holder = MensajesAdapter.MensajeUbicacionHolder.class, layout = R.layout.mensaje_ubicacion)
public class MensajeUbicacion implements IMensaje<String>,IMensajeDestino {
	// 3~~#LAT#LON#
	public double longitud = -1;
	public double latitud = -1;
	public String mapa;
	public long timestamp;
	public IDestino destino;
	public boolean mio;
	public Context c;
	public String usuario;

	/**
	 * For an outgoing message the coordinates stay at -1 and mapa stays null until the caller
	 * fills latitud and longitud and calls setMapa.
	 */
	public MensajeUbicacion(Context c,IDestino destino) {
		this.c = c;
		this.destino = destino;
		timestamp = System.currentTimeMillis();
		mio = true;

	}

	public MensajeUbicacion(Context c, String usuario, String msg) {
		this.c = c;
		this.usuario = usuario;
		timestamp = System.currentTimeMillis();
		mio = false;
		// For "3~~#40.5#-3.5#" the prefix is cut and the split yields ["40.5", "-3.5"], since
		// split drops the trailing empty piece.
		String[] loc = msg.substring("3~~#".length()).split("#");

		if (loc.length < 2) {
			setError();
			return;
		}
		try {
			latitud = Double.valueOf(loc[0]);
			longitud = Double.valueOf(loc[1]);
		} catch (NumberFormatException e) {
			setError();
			return;
		}
		mapa = getTileNumber(latitud, longitud, 16);

	}

	/**
	 * Reads the current fields, so latitud and longitud must already be set.
	 */
	public void setMapa(){
		mapa = getTileNumber(latitud, longitud, 16);
	}
	@Override
	public String getMensaje() {
		// Error text wins. Otherwise a message without a tile shows an empty string.
		if (isError()) {
			return c.getString(R.string.errorUbicacion);
		} else {
			return isCargado() ? c.getString(R.string.ubicacionCargada) : "";
		}
	}

	public String getNombre() {
		if (destino != null) {
			// With a destino, our own message shows the chat's nick and an incoming one shows the
			// sender's nick. Without a destino the raw sender name is returned.
			return mio ? Usuario.getNick(destino.getChat().getNick()) : Usuario.getNick(usuario);
		} else {
			return usuario;
		}
	}

	public boolean isCargado() {
		return mapa != null;
	}

	public boolean isError() {
		return longitud == -2 && latitud == -2;
	}

	public boolean isNoCargado() {
		return longitud == -1 && latitud == -1;
	}

	public void setError() {
		longitud = -2;
		latitud = -2;

	}

	/**
	 * Standard Web Mercator tile numbering. At lat 0, lon 0 and zoom 16, both x and y are
	 * floor(0.5 * 65536) = 32768, which gives TILE_HOST/16/32768/32768.png.
	 */
	public static String getTileNumber(final double lat, final double lon, final int zoom) {
		int xtile = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
		int ytile = (int) Math
				.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
		return WSPool.TILE_HOST + "/" + zoom + "/" + xtile + "/" + ytile + ".png";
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
