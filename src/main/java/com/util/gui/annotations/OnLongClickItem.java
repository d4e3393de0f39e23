/*
 * Marks a method AdaptadorExpandable caches by its second parameter's type for long clicks.
 */
package com.util.gui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnLongClickItem {

}
