package com.util.gui.drawer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderEditTxtItem.class, layout = R.layout.drawer_item_text)
public class DrawerItemText extends PreferenceDrawerItem implements TextWatcher {
    public OnTextListener listener;

    public DrawerItemText(String nombre, String defecto, Context c, OnTextListener listener) {
        super(nombre, c, defecto);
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
        // The listener may be null. The new value is saved after it is notified.
        defecto = s.toString();
        if (listener != null)
            listener.onTextChange(defecto);
        save(defecto);
    }

    public static interface OnTextListener {
        public void onTextChange(String value);
    }
}
