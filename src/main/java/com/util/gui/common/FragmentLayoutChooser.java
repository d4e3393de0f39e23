/*
 * Picks a fragment's layout resource at runtime from its saved state, as BaseFragment does when
 * @Fragments names a chooser class.
 */
package com.util.gui.common;

import android.os.Bundle;

public interface FragmentLayoutChooser
{
	public int getLayout(Bundle extras);
}
