/*
 * A drawer item that keeps free text as a preference. It is the TextWatcher of its box, and every
 * finished edit saves the whole text with save, empty text included. Only afterTextChanged acts.
 */
package com.util.gui.drawer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderEditTxtItem.class, layout = R.layout.drawer_item_text)
public class DrawerItemText extends PreferenceDrawerItem implements TextWatcher {

    public DrawerItemText(String nombre, String defecto, Context c) {
        super(nombre, c, defecto);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        save(s.toString());
    }
}
