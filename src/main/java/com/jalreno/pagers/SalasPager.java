/*
 * Pager of chat rooms; each tab's badge is that room's unread message count.
 */
package com.jalreno.pagers;

import android.support.v4.app.FragmentManager;

import com.util.gui.annotations.Pager;
import com.util.gui.common.ListPager;
import com.jalreno.bean.Sala;
import com.jalreno.fragments.SalaFragment;
import com.viewpagerindicator.BadgerTabAdapter;

@Pager(fragment = SalaFragment.class)
public class SalasPager extends ListPager<SalaFragment> implements BadgerTabAdapter {

	public SalasPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getBadger(int i) {
		// i is the tab position in lista, whose items must be Sala for this cast.
		return ((Sala) lista.get(i)).mensajes.getNoLeidos();
	}

}
