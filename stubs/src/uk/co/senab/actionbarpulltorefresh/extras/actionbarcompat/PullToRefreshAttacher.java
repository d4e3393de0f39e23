package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

/**
 * Stand-in for ActionBar-PullToRefresh's ActionBarCompat attacher.
 */
public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {
	public static PullToRefreshAttacher get(Activity activity) {
		return new PullToRefreshAttacher();
	}
}
