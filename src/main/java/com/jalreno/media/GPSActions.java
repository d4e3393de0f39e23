/*
 * Reads the last known location, GPS first and then network. It either sends the position to the
 * destination as a coded text, or, when neither provider has one, asks whether to open the
 * location settings. The returned MensajeUbicacion, with its map set, is for the caller to show
 * locally.
 */
package com.jalreno.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.util.Utils;
import com.jalreno.R;
import com.jalreno.bean.IDestino;
import com.jalreno.bean.mensajes.MensajeUbicacion;

/**
 * Sends the last known position to a room or private as "3~~#LAT#LON#".
 */
public class GPSActions {

	/**
	 * Returns the message already sent, or null when there is no position (after offering the
	 * location settings, as TareaGeoCoding does).
	 */
	public MensajeUbicacion getGPS(final Context c, IDestino d) {
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			// Network is tried only when GPS has no fix.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location == null) {
			// The settings screen is started for result on the context, so it must be an Activity;
			// answering no does nothing.
			Utils.mostrarAlertSiNoOnClick(c, c.getString(R.string.localizacionErrorTxt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) c).startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1889);
				}
			}, null);
			return null;
		}

		MensajeUbicacion msg = new MensajeUbicacion(c, d);
		msg.latitud = location.getLatitude();
		msg.longitud = location.getLongitude();
		msg.setMapa();
		// Double.toString ignores the locale: the receiver could not read a decimal comma
		d.enviarMensaje(c, "3~~#" + Double.toString(msg.latitud) + "#" + Double.toString(msg.longitud) + "#", false);
		return msg;
	}
}
