/*
 * Turns a stored wizard value into the text shown on review.
 */
package com.util.gui.wizard;

import android.content.Context;

public interface WizardReview<T> {
	public String getDisplayValue(Context c, T value);
}
