package com.util.gui.drawer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderEditNumTxtItem.class, layout = R.layout.drawer_item_num_text)
public class DrawerItemNumText extends PreferenceDrawerItem implements TextWatcher {
    public OnNumListener listener;

    /**
     * The default is kept as its decimal text.
     */
    public DrawerItemNumText(String nombre, int defecto, Context c, OnNumListener listener) {
        super(nombre, c, String.valueOf(defecto));
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a whole number is saved (readers parse it): an empty box keeps the last one.
        int valor;
        try {
            valor = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            return;
        }
        defecto = String.valueOf(valor);
        if (listener != null)
            listener.onNumChange(valor);
        save(defecto);
    }

    public static interface OnNumListener {
        public void onNumChange(int value);
    }
}
