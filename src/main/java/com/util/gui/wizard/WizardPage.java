/*
 * Base for a wizard page whose title, fragment class and holder are found by reflection on the
 * subclass. The constructor reads the title resource from the AWizardPage annotation and scans
 * nested classes for the fragment and the holder. createFragment builds that fragment with the
 * page key as its argument. getReviewItems walks the holder's annotated fields and turns the
 * page's stored data into summary rows.
 */
package com.util.gui.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.example.android.wizardpager.wizard.model.Page;
import com.example.android.wizardpager.wizard.model.ReviewItem;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.jalreno.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

@AWizardPage(titulo = R.string.acciones)
public abstract class WizardPage<H extends WizardHolder, C extends Activity> extends Page {
	public final static String			ARG_KEY	= "key";
	protected C							c;
	protected Class<? extends WizardFragment>	frag;
	protected H						holder;

	public WizardPage(ModelCallbacks callback, C c) {
		super(callback, "");

		this.c = c;

		//Acomoda el titulo a mostrar.
		AWizardPage anot = getClass().getAnnotation(AWizardPage.class);
		mTitle = c.getString(anot.titulo());

		//Recupera el fragment y el holder asociados a la pagina.
		for (Class clas : getClass().getDeclaredClasses()) {
			if (clas.getSuperclass() == WizardFragment.class) {
				frag = clas;
			}

			if (clas.getSuperclass() == WizardHolder.class) {
				try {
					this.holder = (H) clas.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Fragment createFragment() {
		Fragment f = null;

		try {
			Method m = frag.getMethod("instantiate", Context.class, String.class);
			f = (Fragment) m.invoke(null, c, frag.getName());

			Bundle args = new Bundle();
			// Passes the page key to the fragment under ARG_KEY. Any failure here or above is
			// printed and null is returned.
			args.putString(ARG_KEY, getKey());
			f.setArguments(args);
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}

		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		for (Field f : holder.getClass().getDeclaredFields()) {
			AWizardHolder anot = f.getAnnotation(AWizardHolder.class);

			if (anot != null) {
				try {
					if (anot.key().length() > 0 && anot.resumen()) {
						f.setAccessible(true);

						// Declared field types must match exactly, so a field typed as a subclass
						// such as EditText gets no review row. A Button with an array shows the
						// entry at the stored index, e.g. "1" gives the second string.
						if (f.getType() == TextView.class) {
							dest.add(new ReviewItem(c.getString(anot.titulo()), getReview(mData.getString(anot.key()), anot), getKey(), -1));
						} else if (f.getType() == RadioGroup.class) {
							dest.add(new ReviewItem(c.getString(anot.titulo()), getReview(mData.getInt(anot.key()), anot), getKey(), -1));
						} else if (f.getType() == ListView.class) {
							dest.add(new ReviewItem(c.getString(anot.titulo()), getReview(mData.getStringArrayList(anot.key()), anot), getKey(), -1));
						} else if (f.getType() == Button.class) {
							if (anot.array() > -1) {
								dest.add(new ReviewItem(c.getString(anot.titulo()), c.getResources().getStringArray(anot.array())[Integer.parseInt(mData.getString(anot.key()))], getKey(), -1));
							} else {
								dest.add(new ReviewItem(c.getString(anot.titulo()), getReview(mData.getString(anot.key()), anot), getKey(), -1));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public String getReview(Object o, AWizardHolder h) {
		// WizardReview.class itself marks "no custom formatter". If the formatter cannot be
		// created or throws, the value falls back to String.valueOf, e.g. an int 2 becomes "2" and
		// null becomes "null".
		if (h.customReview() != WizardReview.class) {
			try {
				WizardReview w = h.customReview().newInstance();
				return w.getDisplayValue(c, o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (o instanceof String ? (String) o : String.valueOf(o));
	}

	public H getHolder() {
		return holder;
	}
}
