/*
 * Base for view holders that read, once at construction, the class named by their MultiHolder
 * annotation; every subclass must carry that annotation.
 */
package com.util.gui.common;

import com.util.gui.annotations.MultiHolder;

public abstract class MultiHolderList extends HolderList{
    private Class ref;
    public MultiHolderList() {
       MultiHolder anot = getClass().getAnnotation(MultiHolder.class);
        ref = anot.ref();
    }
    public Class getRef() {
        return ref;
    }
}
