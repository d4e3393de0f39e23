/*
 * The ad start-up hook takes the main activity but does nothing with it.
 */
package com.jalreno.helper;

import com.jalreno.MainActivity;

/**
 * Ad set-up. The banner (R.id.ad) and the MensajePubli rows each load their own AdRequest, so
 * nothing global is left to prepare.
 */
public class PubliHelper {

	public static void init(MainActivity a) {
	}
}
