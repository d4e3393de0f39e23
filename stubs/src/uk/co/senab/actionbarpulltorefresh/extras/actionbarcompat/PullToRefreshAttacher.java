package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

/**
 * Stand-in for ActionBar-PullToRefresh's ActionBarCompat attacher, with the factory under the name
 * MainActivity calls.
 */
public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {
	public static PullToRefreshAttacher get_2(Activity activity) {
		return new PullToRefreshAttacher();
	}
}
