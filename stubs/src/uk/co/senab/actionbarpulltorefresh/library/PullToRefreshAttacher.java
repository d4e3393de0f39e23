package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's attacher: holds the refresh state that a pull on a
 * PullToRefreshLayout starts and setRefreshComplete() ends, and shows the layout's progress bar
 * meanwhile.
 */
public class PullToRefreshAttacher {
	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	boolean enabled = true;
	View progreso;
	private boolean refreshing;

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	void startRefresh(View view, OnRefreshListener listener) {
		if (!enabled || refreshing) return;
		setRefreshing(true);
		listener.onRefreshStarted(view);
	}

	private void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (progreso != null) progreso.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
