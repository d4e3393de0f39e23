/*
 * A drawer text box whose content is kept only when it parses as an int. The listener hears the
 * number first, then its decimal text is saved the way the parent saves any text.
 */
package com.util.gui.drawer;

import android.content.Context;
import android.text.Editable;

import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderEditNumTxtItem.class, layout = R.layout.drawer_item_num_text)
public class DrawerItemNumText extends DrawerItemText {
    public OnNumListener listener;

    /**
     * The default is kept as its decimal text.
     */
    public DrawerItemNumText(String nombre, int defecto, Context c, OnNumListener listener) {
        super(nombre, String.valueOf(defecto), c);
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a whole number is saved (readers parse it): an empty box keeps the last one.
        int valor;
        try {
            // Example: "007" is saved as "7"; "-", "12a" or a value beyond the int range change
            // nothing.
            valor = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            return;
        }
        if (listener != null)
            listener.onNumChange(valor);
        save(String.valueOf(valor));
    }

    public static interface OnNumListener {
        public void onNumChange(int value);
    }
}
