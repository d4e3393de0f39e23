/*
 * Backs a list view whose items can be narrowed by a case-insensitive name filter and sorted in
 * either direction. Rows are built from a layout and holder class read from the subclass's
 * @Adapter annotation, with rellenarVista filling each row. While a filter is active, the full
 * item list lives in filtroBack and the adapter shows only the matches. add and remove keep that
 * backup in step, and cancelarFiltro restores it and re-sorts if a comparator has been set. Sort
 * direction is kept in asce and applied by wrapping the comparator in ComparadorInverso.
 */
package com.util.gui.common;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.util.gui.annotations.Adapter;
import com.jalreno.R;
import com.jalreno.drawers.comparadores.ComparadorInverso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class AdaptadorFilter<T extends IFiltro, H extends HolderList, A extends Context> extends ArrayAdapter<T> implements IListAdapter
{
	private int layout;
	private Class<? extends HolderList> holder;
	protected Comparator<? super T> compa;
	/**
	 * Snapshot of every item while a filter is active, in the order they had when filtering began;
	 * null when no filter is applied.
	 */
	private List<T> filtroBack;
	protected String filtroTxt;
	protected boolean asce=true;
	/**
	 * While true, refrescar skips notifyDataSetChanged; filtrar and cancelarFiltro still notify
	 * regardless of it.
	 */
	private boolean lock;
	
	public AdaptadorFilter(A ctx,int resource, List<T> objects)
	{
		super(ctx, resource, objects);
		// Read from the runtime subclass, so each concrete adapter must be annotated with @Adapter
		// for the layout and holder to be known.
		Adapter adapter= this.getClass().getAnnotation(Adapter.class);
		this.layout=adapter.layout();
		this.holder=adapter.holder();
	}
	
	@SuppressWarnings("unchecked")
	public A getC(){
		return (A) this.getContext();
	}
	
	public abstract View rellenarVista(T object,H holderList,int pos);
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	 {
		final T item = getItem(position);
	    H holder = null;
	    
		if (convertView == null) {
	    	try{
				// A new row gets a fresh holder, stored as its layout's tag so that a recycled
				// view hands back the same holder in the else branch.
				holder=cargarVista(parent);
				holder.getLayout().setTag(holder);
			}catch (Exception e){
				throw new RuntimeException(e);
			}
	    }else{
			holder = (H) convertView.getTag();
		}
	   
        // The view shown is whatever rellenarVista returns, not necessarily convertView.
        convertView = rellenarVista(item,holder,position);
		
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	private H cargarVista(ViewGroup parent) throws Exception{
		// The context must be an Activity here, and the holder class needs a public no-argument
		// constructor for newInstance.
		LayoutInflater mInflater = ((Activity)getContext()).getLayoutInflater();
		View layout= mInflater.inflate(this.layout, parent, false);
		H holder=(H) this.holder.newInstance();
		holder.layout=layout;
		holder.onCreated(layout);
		return holder;
	}

	
	public boolean contains(T obj){
		boolean res=false;
		for(int i=0;i<getCount();i++){
			// Compares by reference, so an equal but distinct object is not found.
			if(getItem(i)==obj){
				res=true;
				break;
			}
		}
		return res;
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
	
	public void filtrar(String filtro){
		
		if(filtro!=null){
			// Only the first filter call takes the snapshot; later calls, even with different
			// text, filter from that same full list rather than from the current matches. For
			// example, items Ana and Luis filtered by "an" leave only Ana shown, and filtering
			// next by "lu" still finds Luis.
			if(filtroBack==null){
				filtroBack=new ArrayList<T>();
				for(int i=0;i<this.getCount();i++){
					filtroBack.add(this.getItem(i));
				}
			}
			this.clear();
			for(T item:filtroBack){
				// Items with a null name never match, so they are hidden under any filter, even an
				// empty one.
				if(item.getNombre()!=null){
					if(item.getNombre().toLowerCase().contains(filtro.toLowerCase())){
						super.add(item);
					}	
				}
			}
			filtroTxt=filtro;
			notifyDataSetChanged();
		}
	}
	
	public void cancelarFiltro(){
		filtroTxt=null;
		if(filtroBack!=null){
			this.clear();
			if(filtroBack!=null){
				for(T item:filtroBack){
					super.add(item);
				}
				filtroBack.clear();
				filtroBack=null;
			}
			// The restored list is in snapshot order, so it is re-sorted with the current
			// comparator when one was set.
			if(compa!=null){
				sort();
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void add(T object){
		// While filtered, a new item goes only into the backup and stays hidden until the filter
		// is cancelled or applied again.
		if(filtroBack!=null){
			filtroBack.add(object);
		}else{
			super.add(object);
		}
	}
	
	@Override
	public void remove(T object){
		if(filtroBack!=null){
			filtroBack.remove(object);
		}
		// from the list shown too, filtered or not
		super.remove(object);
		
	}
	
	// Highlights the first occurrence of the current filter text
	public CharSequence colorBackground(CharSequence txt){
		CharSequence res=txt;
		if(filtroTxt.length()!=0){
			SpannableStringBuilder contenido=new SpannableStringBuilder(txt);
			int pos=0;
			int ultPos=0;
			while(pos<contenido.length()){
				int txtLen=filtroTxt.length();
				if(pos+txtLen<=contenido.length()
						&& contenido.subSequence(pos,pos+txtLen).toString().equalsIgnoreCase(filtroTxt)){
					contenido.setSpan(
							new ForegroundColorSpan(getC().getResources().getColor(R.color.filtroTxt)),
							pos,pos+txtLen,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ultPos=pos+(txtLen-1);
					break;
				}
				pos++;
			}
			res=contenido;
		}
		return res;
	}
	
	@Override
	public void sort(Comparator<? super T> comp){
		this.compa=comp;
		
		// Keeps the current direction: when descending, the given comparator is wrapped so the
		// order comes out reversed.
		if(!asce){
			compa=new ComparadorInverso<T>(comp);
		}
		
		sort();
	}
	
	public void sort(Comparator<? super T> comp,boolean asc){
		this.asce=asc;
		this.compa=comp;
		
		if(!asc){
			compa=new ComparadorInverso<T>(comp);
		}
		
		sort();
	}
	
		
	public void sort(boolean asc){
		Comparator<? super T> comp=this.compa;
		// Unwraps a reversed comparator to its base one, so switching direction never stacks two
		// inversions.
		if(comp instanceof ComparadorInverso){
			comp=((ComparadorInverso<T>)comp).comp;
		}
		sort(comp,asc);
	}

	public boolean isAsc() {
		return asce;
	}
	
	/**
	 * Changes only the flag; the order shown changes at the next sort(Comparator) call.
	 */
	public void desc(){
		this.asce=false;
	}
	
	public void asc(){
		this.asce=true;
	}	
	
	public void sort(){
		super.sort(compa);
	}
}
