/*
 * Checkbox drawer entry whose value the superclass keeps as a string, seeded with the
 * constructor's boolean. Each toggle first tells the optional listener, then saves the new value
 * as "true" or "false"; getDefault parses the stored string back.
 */
package com.util.gui.drawer;

import android.content.Context;
import android.widget.CompoundButton;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderCheckItem.class, layout = R.layout.drawer_item_check)
public class DrawerItemCheck extends PreferenceDrawerItem implements CompoundButton.OnCheckedChangeListener {
    public OnCheckListener listener;

    public DrawerItemCheck(String nombre,boolean v, Context c, OnCheckListener listener) {
    	super(nombre,c,String.valueOf(v));
        this.listener = listener;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(listener != null)
            listener.onCheckChange(isChecked);
        save(String.valueOf(isChecked));
        
    }

    public boolean getDefault(){
    	// Any string other than "true", ignoring case, reads as false.
    	return Boolean.parseBoolean(defecto);
    }
    
    public static interface OnCheckListener {
        public void onCheckChange(boolean value);
    }
}
