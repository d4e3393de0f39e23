package com.util.gui.common;

import android.os.Bundle;

public interface PagerItem {
    public String getId();

    /**
     * Writes this item's parameters into the given bundle.
     */
    public void getParams(Bundle b);

    /**
     * Obtiene el titulo a mostrar en el Pager.
     *
     * @return El titulo
     */
    public String getTitle();
}
