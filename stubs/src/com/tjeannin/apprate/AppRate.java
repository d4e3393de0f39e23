package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for AppRate's rate prompt. It counts launches and the first launch's date in its own
 * preferences and shows the given dialog once both minimums are met. Its positive and negative
 * buttons stop further prompts; the neutral one ("later") starts the count again. There is no store
 * here, so no store page opens.
 */
public class AppRate {
	private static final long DIA = 24L * 60 * 60 * 1000;
	private final SharedPreferences prefs;
	private long minDias, minLanzamientos;
	private AlertDialog.Builder dialogo;

	public AppRate(Activity a) {
		prefs = a.getSharedPreferences("apprate", Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long dias) {
		minDias = dias;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long lanzamientos) {
		minLanzamientos = lanzamientos;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		dialogo = builder;
		return this;
	}

	public void init() {
		if (prefs.getBoolean("hecho", false)) return;
		long ahora = System.currentTimeMillis();
		long primero = prefs.getLong("primero", ahora);
		long lanzamientos = prefs.getLong("lanzamientos", 0) + 1;
		prefs.edit().putLong("primero", primero).putLong("lanzamientos", lanzamientos).apply();
		if (lanzamientos < minLanzamientos || ahora - primero < minDias * DIA) return;

		final AlertDialog d = dialogo.create();
		d.show();
		for (final int boton : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			Button b = d.getButton(boton);
			if (b != null) b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (boton == DialogInterface.BUTTON_NEUTRAL) {
						prefs.edit().putLong("primero", System.currentTimeMillis()).putLong("lanzamientos", 0).apply();
					} else {
						prefs.edit().putBoolean("hecho", true).apply();
					}
					d.dismiss();
				}
			});
		}
	}
}
