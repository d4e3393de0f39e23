/*
 * Radio choice drawer entry that owns its RadioButtons and keeps the chosen index as a string in
 * the superclass. When a button becomes checked, it tells the optional listener and saves that
 * button's tag. DrawerAdapter then checks the button whose position equals getDefault.
 */
package com.util.gui.drawer;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

import java.util.ArrayList;
import java.util.List;

@AdapterItem(holder = DrawerAdapter.HolderRadioItem.class, layout = R.layout.drawer_item_radio)
public class DrawerItemRadio extends PreferenceDrawerItem implements CompoundButton.OnCheckedChangeListener {
    private List<RadioButton> opciones = new ArrayList<RadioButton>();
    public OnCheckListener listener;

    public DrawerItemRadio(String nombre, List<RadioButton> opciones, int defecto,
            Context c, OnCheckListener listener) {
        super(nombre,c,String.valueOf(defecto));
        this.opciones = opciones;
        this.listener = listener;
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks, which arrive with false when the group switches buttons, are ignored.
        if(listener != null && isChecked)
            listener.onCheckChange((RadioButton) buttonView);
        
        // Each button's tag must be an Integer equal to its position for the saved value to match
        // on the next bind: with tags 0, 1 and 2, picking the third saves "2".
        if(isChecked)
        save(String.valueOf((Integer)buttonView.getTag()));
        
    }
    
    public List<RadioButton> getOpciones() {
        return opciones;
    }
    public int getDefault(){
    	return Integer.parseInt(defecto);
    }
    public static interface OnCheckListener {
        public void onCheckChange(RadioButton s);
    }
}
