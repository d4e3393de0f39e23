/*
 * Pager of private chats; each tab's badge is that chat's unread message count.
 */
package com.jalreno.pagers;

import android.support.v4.app.FragmentManager;

import com.util.gui.annotations.Pager;
import com.util.gui.common.ListPager;
import com.jalreno.bean.Privado;
import com.jalreno.fragments.PrivadoFragment;
import com.viewpagerindicator.BadgerTabAdapter;

@Pager(fragment = PrivadoFragment.class)
public class PrivadosPager extends ListPager<PrivadoFragment> implements BadgerTabAdapter {

	public PrivadosPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getBadger(int i) {
		// i is the tab position in lista, whose items must be Privado for this cast.
		return ((Privado) lista.get(i)).mensajes.getNoLeidos();
	}

}
