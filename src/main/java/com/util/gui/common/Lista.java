/*
 * List view that offers each item click first to an AdaptadorMulti's @OnClickItem method, and
 * passes it to the registered listener only when no such method handles it.
 */
package com.util.gui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class Lista extends ListView implements AdapterView.OnItemClickListener{

		private AdapterView.OnItemClickListener listener;

		public Lista(Context context,AttributeSet attrs,int defStyle) {
		      super(context,attrs,defStyle);
		    // The view itself is the real listener; setOnItemClickListener is overridden so that
		    // it only stores the outside one.
		    super.setOnItemClickListener(this);
		  }

		  public Lista(Context context,AttributeSet attrs) {
		      super(context,attrs);
		    super.setOnItemClickListener(this);
		  }

		  public Lista(Context context) {
		    super(context);
		    super.setOnItemClickListener(this);
		  }

		  @Override
		  public void onItemClick(AdapterView<?> adapterView,View view,
		      int pos,long id) {
				
		// Any other adapter type sends the click straight to the listener.
		if(!(this.getAdapter() instanceof AdaptadorMulti)||!((AdaptadorMulti<?, ?>)this.getAdapter()).onClickMethod(this, pos)){
		    	  
		    	  if(listener!=null){
		    		  listener.onItemClick(adapterView, view, pos, id);	    	  
		    	  }
		      }
		      
		      
		  }

		  @Override
		  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		    this.listener=listener;
		  }

}
