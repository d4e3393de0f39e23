package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for FadingActionBar's helper, on the support action bar: a header over the content in a
 * scroll view. The header scrolls away and the action bar's background turns opaque as it goes.
 */
public class FadingActionBarHelper {
	private int fondoRes, cabeceraRes, contenidoRes;
	private View cabecera;
	private Drawable fondo;

	public FadingActionBarHelper actionBarBackground(int drawableRes) {
		fondoRes = drawableRes;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layoutRes) {
		cabeceraRes = layoutRes;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutRes) {
		contenidoRes = layoutRes;
		return this;
	}

	public View createView(Context c) {
		ScrollView scroll = new ScrollView(c) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				alfa(t);
			}
		};
		LinearLayout caja = new LinearLayout(c);
		caja.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(c);
		cabecera = inflater.inflate(cabeceraRes, caja, false);
		caja.addView(cabecera);
		caja.addView(inflater.inflate(contenidoRes, caja, false));
		scroll.addView(caja);
		return scroll;
	}

	public void initActionBar(Activity a) {
		fondo = a.getResources().getDrawable(fondoRes).mutate();
		((ActionBarActivity) a).getSupportActionBar().setBackgroundDrawable(fondo);
		alfa(0);
	}

	private void alfa(int scrollY) {
		if (fondo == null) return;
		int alto = Math.max(1, cabecera.getHeight());
		fondo.setAlpha(Math.min(255, scrollY * 255 / alto));
	}
}
