package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.BadgerTabAdapter;

/**
 * Stand-in for astuetz's PagerSlidingTabStrip, with the badges the app asks of it: one tab per
 * page titled by the adapter's getPageTitle, with the count of a BadgerTabAdapter (hidden at 0),
 * a line under the current tab, taps that select the page, and the pager's page changes handed on
 * to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabs;
	private final Paint linea = new Paint();
	private final float dp;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegado;
	private int actual;
	private float desplazamiento;

	private final ViewPager.OnPageChangeListener escucha = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int pos, float offset, int offsetPixels) {
			actual = pos;
			desplazamiento = offset;
			invalidate();
			if (delegado != null) delegado.onPageScrolled(pos, offset, offsetPixels);
		}

		@Override
		public void onPageSelected(int pos) {
			setCurrentItem(pos);
			if (delegado != null) delegado.onPageSelected(pos);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegado != null) delegado.onPageScrollStateChanged(state);
		}
	};

	public PagerSlidingTabStrip(Context c, AttributeSet attrs) {
		super(c, attrs);
		dp = getResources().getDisplayMetrics().density;
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		linea.setColor(0xFF33B5E5);
		tabs = new LinearLayout(c);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegado = listener;
	}

	/**
	 * There is no adapter check here, so a pager without an adapter fails with a
	 * NullPointerException while the tabs are rebuilt. astuetz's setViewPager throws
	 * IllegalStateException instead.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.removeOnPageChangeListener(escucha);
		pager.addOnPageChangeListener(escucha);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			LinearLayout tab = new LinearLayout(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
			TextView titulo = new TextView(getContext());
			titulo.setText(adapter.getPageTitle(i));
			tab.addView(titulo);
			TextView badge = new TextView(getContext());
			GradientDrawable fondo = new GradientDrawable();
			fondo.setColor(Color.RED);
			fondo.setCornerRadius(8 * dp);
			badge.setBackground(fondo);
			badge.setTextColor(Color.WHITE);
			badge.setTextSize(12);
			badge.setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) (4 * dp);
			tab.addView(badge, lp);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(pos);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		refreshBadgers();
		setCurrentItem(pager.getCurrentItem());
	}

	/** Shows each tab's count from the adapter when it is a BadgerTabAdapter; a count of 0 hides it. */
	public void refreshBadgers() {
		PagerAdapter adapter = pager.getAdapter();
		int n = Math.min(tabs.getChildCount(), adapter.getCount());
		for (int i = 0; i < n; i++) {
			int cuenta = adapter instanceof BadgerTabAdapter ? ((BadgerTabAdapter) adapter).getBadger(i) : 0;
			TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
			badge.setText(String.valueOf(cuenta));
			badge.setVisibility(cuenta > 0 ? VISIBLE : GONE);
		}
	}

	/** Marks the tab at pos as current and scrolls it into view; the pager is not moved. */
	public void setCurrentItem(int pos) {
		actual = pos;
		desplazamiento = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == pos);
		}
		View tab = tabs.getChildAt(pos);
		if (tab != null) smoothScrollTo(tab.getLeft() - (int) (48 * dp), 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabs.getChildAt(actual);
		if (tab == null) return;
		float izq = tab.getLeft(), der = tab.getRight();
		View siguiente = tabs.getChildAt(actual + 1);
		if (siguiente != null && desplazamiento > 0) {
			izq += (siguiente.getLeft() - izq) * desplazamiento;
			der += (siguiente.getRight() - der) * desplazamiento;
		}
		canvas.drawRect(izq, getHeight() - 3 * dp, der, getHeight(), linea);
	}
}
