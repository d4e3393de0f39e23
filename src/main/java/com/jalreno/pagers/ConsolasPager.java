/*
 * Pager of server console fragments. ListPager supplies the pages, and this class only answers the
 * badge count, which is always zero.
 */
package com.jalreno.pagers;

import android.support.v4.app.FragmentManager;

import com.util.gui.annotations.Pager;
import com.util.gui.common.ListPager;
import com.jalreno.fragments.ConsolaFragment;

@Pager(fragment = ConsolaFragment.class)
public class ConsolasPager extends ListPager<ConsolaFragment> {

	public ConsolasPager(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Consoles keep no unread count: nothing marks their lines read, and the drawer shows no
	 * badge for servers either.
	 */
	@Override
	public int getBadger(int i) {
		return 0;
	}

}
