/*
 * List view that follows new data to the end when the user is already near the bottom. onScroll
 * records whether the visible rows reach within five rows of the end. An observer on the adapter
 * posts a scroll to the last row after each data change while that holds. A size change jumps
 * straight to the last row regardless.
 */
package com.util.gui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class ListaAutoScroll extends Lista implements AbsListView.OnScrollListener {

	  private boolean isLast;
	  private final Object lock=new Object();
	  private DataSetObserver observador;
	  public Runnable r=new Runnable(){
		@Override
		public void run()
		{
			scroll();
		}};
	  
	  
	  public ListaAutoScroll(Context context) {
	    super(context);
	    setOnScrollListener(this);
	  }

	  public ListaAutoScroll(Context context,AttributeSet attrs) {
	    super(context,attrs);
	    setOnScrollListener(this);
	  }

	  public ListaAutoScroll(Context context,AttributeSet attrs,int defStyle) {
	    super(context,attrs,defStyle);
	    setOnScrollListener(this);
	  }

	  @Override
	  public void onScrollStateChanged(AbsListView view,int scrollState) {
	  }

	  @Override
	  public void onScroll(AbsListView view,int first,int visible,int total) {
	    // For example, with 20 rows, first 12 and 4 visible gives 16 > 15, so true; first 10 gives
	    // 14, so false. It stays false until the first scroll callback.
	    isLast=first+visible>(total-5);
	  }

	  public boolean isLast() {
	    return isLast;
	  }
	  
	    
	    @Override
	    public void setAdapter(ListAdapter adapter)
	    {
	    	// The observer set on the previous adapter leaves it.
	    	if(observador!=null && getAdapter()!=null) getAdapter().unregisterDataSetObserver(observador);
	    	super.setAdapter(adapter);
	    	
	        // The adapter must not be null.
	        adapter.registerDataSetObserver(observador = new DataSetObserver()
			{
	            @Override
	            public void onChanged()
				{
	                super.onChanged();
	                // Posting defers the scroll until the list has handled the change.
	                post(r);
	            }
	        });
	    }
	    

		
		public void scroll()
	  	{
			if(this.isLast()){
				smoothScrollToPosition(this.getAdapter().getCount()-1);
			}
	  	}

		@Override
		public void setSelection(int position) {
			super.setSelection(position);
		}
		
		@Override
		public void smoothScrollToPosition(int position) {
			super.smoothScrollToPosition(position);
		}
		
		public void scrollToFinal(){
			if(this.getAdapter()!=null&&this.getAdapter().getCount()>0){
				// The count check avoids selecting position -1 on an empty list, and posting runs
				// the selection after the pending layout.
				post(new Runnable()
				{
					
					@Override
					public void run()
					{
						setSelection(getAdapter().getCount()-1);
					}
				});
			}
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			Log.e("","size changed!!!!!!!!!!!!!!!");
			scrollToFinal();
		}
		
		
	
}
