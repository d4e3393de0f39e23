package com.jalreno.helper;

import com.jalreno.MainActivity;

/**
 * Preparacion de la publicidad. El banner (R.id.ad) y las filas MensajePubli cargan cada uno su
 * AdRequest, asi que no queda nada global que preparar.
 */
public class PubliHelper {

	public static void init(MainActivity a) {
	}
}
