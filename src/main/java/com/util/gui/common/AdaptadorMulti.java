/*
 * Backs a list view holding items of several classes, each with its own row layout. Each item's
 * class carries @AdapterItem, naming its layout and holder class. The adapter's own public methods
 * marked @AdapterView fill a row for a given holder class, and those marked @OnClickItem handle
 * clicks for a given item class. Both sets are found once, by reflection, in the constructor and
 * looked up per row or per click.
 */
package com.util.gui.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.OnClickItem;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public abstract class AdaptadorMulti<T,A extends Activity> extends ArrayAdapter<T> implements IListAdapter{
	
	private boolean lock;
	/**
	 * Binding methods keyed by holder class; each is called with the item, the holder and the
	 * position.
	 */
	private HashMap<Class<? extends MultiHolderList>,Method> mCache = new HashMap<Class<? extends MultiHolderList>,Method>();
	/**
	 * Click methods keyed by the class of their second parameter, which must equal the clicked
	 * item's exact runtime class.
	 */
	private HashMap<Object,Method> mClick = new HashMap<Object,Method>();
	protected LayoutInflater inflater;
	
	public AdaptadorMulti(A ctx,int resource, List<T> objects){
		super(ctx, resource, objects);
		
		this.inflater = ctx.getLayoutInflater();
		
		for(Method method:this.getClass().getMethods()){
			AdapterView adapter= method.getAnnotation(AdapterView.class);
			if(adapter!=null){
				mCache.put(adapter.holder(), method);
			}else{
				OnClickItem click= method.getAnnotation(OnClickItem.class);
				if(click!=null){
					mClick.put(
							method.getParameterTypes()[1],
							method);
				}
			}
		}
		
		
	}
	
	@SuppressWarnings("unchecked")
	public A getC(){
		return (A) this.getContext();
	}
	
	public boolean onClickMethod(Lista lista,int pos){
		T item=this.getItem(pos);
		Method m=mClick.get(item.getClass());
		if(m!=null){
			try {
				// The method's Boolean result says whether the click was handled; on any
				// exception, or when no method matches, false is returned so Lista passes the
				// click on.
				return (Boolean) m.invoke(this,lista,item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {
		final T item = getItem(position);
	    HolderList holder = null;
	    if (convertView == null) {
	    	try{
	    		AdapterItem itemA = item.getClass().getAnnotation(AdapterItem.class);
	    		holder=cargarVistaItem(itemA.layout(),itemA.holder(),parent);
				holder.getLayout().setTag(holder);
				
			}catch (Exception e){
				throw new RuntimeException(e);
			}
	    }else{
			// Recycled rows must carry a MultiHolderList tag; its getRef is compared with the
			// item's class, and a new row is inflated when they differ.
			MultiHolderList aux = (MultiHolderList) convertView.getTag();
			
			if(item.getClass()==aux.getRef()){
				holder=(HolderList) convertView.getTag();
			}else{
				try{
					AdapterItem itemA = item.getClass().getAnnotation(AdapterItem.class);
		    		holder=cargarVistaItem(itemA.layout(),itemA.holder(),parent);
					holder.getLayout().setTag(holder);
					
				}catch (Exception e){
					throw new RuntimeException(e);
				}
				
			}
		}
		
		Method m = mCache.get(holder.getClass());
		try {
			m.invoke(this, item,holder,position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    
		return holder.layout;
	}
	

	private HolderList cargarVistaItem(int layout,Class<? extends HolderList> clase,ViewGroup parent) throws Exception {
		View vista = inflater.inflate(layout, parent,false);

		HolderList holder = clase.newInstance();
		holder.layout = vista;
		holder.onCreated(vista);
		return holder;
	}
	
	
	@Override
	public void refrescar() {
		if(!this.lock){
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void lock() {
		this.lock=true;
	}
	
	@Override
	public void unLock() {
		this.lock=false;
	}

	@Override
	public boolean isLocked() {
		return this.lock;
	}
	
}
