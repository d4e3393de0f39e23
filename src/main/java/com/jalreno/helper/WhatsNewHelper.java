/*
 * Compares the installed versionCode with the last one saved in preferences. When they differ, it
 * saves the new one and shows the news alert.
 */
package com.jalreno.helper;

import android.content.pm.PackageManager;

import com.util.Utils;
import com.jalreno.MainActivity;
import com.jalreno.R;

/**
 * Shows the news once per app version.
 */
public class WhatsNewHelper {

	private static final String VERSION = "whatsNewVersion"; //Last version whose news were shown

	private MainActivity a;

	public WhatsNewHelper(MainActivity a) {
		this.a = a;
	}

	public void show() {
		int version;
		try {
			version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info, nothing is shown or saved.
			return;
		}
		if (Utils.getPrefInt(VERSION, a) != version) {
			// Saved before the alert, so it shows once per version even if the app is closed while
			// it is open.
			Utils.addPref(VERSION, version, a);
			Utils.mostrarAlert(a, R.string.novedadesTitulo, R.string.novedadesTxt);
		}
	}
}
