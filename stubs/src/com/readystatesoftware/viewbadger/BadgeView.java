package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for android-viewbadger's BadgeView: a small red count over the top right corner of a
 * target view. The target is put in a FrameLayout that takes its place in its parent; the badge
 * starts hidden.
 */
public class BadgeView extends TextView {
	public BadgeView(Context c, View target) {
		super(c);
		float dp = c.getResources().getDisplayMetrics().density;
		GradientDrawable fondo = new GradientDrawable();
		fondo.setColor(Color.RED);
		fondo.setCornerRadius(8 * dp);
		setBackground(fondo);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
		setVisibility(GONE);

		ViewGroup padre = (ViewGroup) target.getParent();
		int pos = padre.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		padre.removeView(target);
		FrameLayout marco = new FrameLayout(c);
		marco.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		marco.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		padre.addView(marco, pos, lp);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/** Whether the badge is showing, attached to a window or not (rows are filled before they are attached). */
	@Override
	public boolean isShown() {
		return getVisibility() == VISIBLE;
	}
}
