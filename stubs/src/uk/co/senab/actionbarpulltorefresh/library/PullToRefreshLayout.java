package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for ActionBar-PullToRefresh's layout: a FrameLayout around a list. Pulling down a
 * quarter of its height while the list is at its top starts the attacher's refresh; a thin
 * progress bar at the top shows until the refresh completes.
 */
public class PullToRefreshLayout extends FrameLayout {
	private PullToRefreshAttacher attacher;
	private PullToRefreshAttacher.OnRefreshListener listener;
	private final int slop;
	private float inicioY;
	private boolean arriba;

	public PullToRefreshLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		slop = ViewConfiguration.get(c).getScaledTouchSlop();
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
		this.attacher = attacher;
		this.listener = listener;
		ProgressBar p = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		p.setIndeterminate(true);
		addView(p, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		attacher.progreso = p;
		p.setVisibility(attacher.isRefreshing() ? VISIBLE : GONE);
	}

	private boolean activo() {
		return attacher != null && attacher.enabled && !attacher.isRefreshing();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!activo()) return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			inicioY = e.getY();
			arriba = !getChildAt(0).canScrollVertically(-1);
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return arriba && e.getY() - inicioY > slop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!activo()) return false;
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			inicioY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getY() - inicioY > getHeight() / 4f) {
			attacher.startRefresh(getChildAt(0), listener);
		}
		return true;
	}
}
