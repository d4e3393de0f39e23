/*
 * Pager adapter that makes one fragment per PagerItem, using the fragment class named in the
 * subclass's @Pager annotation. Each page's fragment gets arguments holding the item's id under
 * PARAM_ID, plus whatever the item adds itself. Live fragments are tracked by position until the
 * pager destroys them.
 */
package com.util.gui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.util.gui.annotations.Pager;

import java.util.Vector;

public abstract class ListPager<F extends Fragment> extends FragmentStatePagerAdapter{
	public static final String PARAM_ID="ID";
	public Vector<PagerItem> lista=new Vector<PagerItem>();
	/**
	 * Holds only fragments created by getItem and not yet destroyed, so getFragment returns null
	 * for any other position.
	 */
	public SparseArray<F> fragments=new SparseArray<F>();
	private Class<? extends Fragment> clase;

	public ListPager(FragmentManager fm) {
		super(fm);
		Pager annotation= this.getClass().getAnnotation(Pager.class);
		clase=annotation.fragment();
	}

	@SuppressWarnings("unchecked")
	private F crearFragment(){
		Fragment fragment=null;
		try {
			fragment=clase.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (F) fragment;
	}
	
	@Override
	public Fragment getItem(int posicion) {
		Fragment fragment=crearFragment();
		// A new fragment is made on every call; for example, with items A and B, getItem(1) gives
		// a fresh fragment whose ID argument is B's id.
		fragments.put(posicion, (F) fragment);
		
		Bundle bundle=new Bundle();						
		PagerItem item=lista.get(posicion);
		bundle.putString(PARAM_ID, item.getId());
		item.getParams(bundle);
		
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
       return lista.get(position).getTitle();
	}
	
	public boolean add(PagerItem item){
		boolean res=false;
		// Duplicates, judged by equals, are refused and false is returned.
		if(!lista.contains(item)){
			lista.add(item);
			res=true;
		}
		return res;
	}
	
	public int getPosition(PagerItem item){
		return lista.indexOf(item);
	}
	
	public abstract int getBadger(int i);
	
	public void addAll(Vector<PagerItem> vec){
		// Replaces the list with the given vector instead of appending to it.
		lista=vec;
	}
	
	public void clear(){
		lista.clear();
	}
	
	public void remove(ViewPager vpPaleta,PagerItem item){
		// Detaching and reattaching the adapter makes the pager rebuild its pages after the
		// removal.
		vpPaleta.setAdapter(null);
		lista.remove(item);
		vpPaleta.setAdapter(ListPager.this);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		this.fragments.remove(position);
	}
	
	public F getFragment(int pos){
		return fragments.get(pos);
	}
	
}
