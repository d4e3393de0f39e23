/*
 * Binds a holder subclass's AWizardHolder fields to a WizardPage's data Bundle by reflection.
 * onCreated finds each field's view by id in the inflated layout and stores it in the field. It
 * then fills the view from the Bundle under the annotation's key and adds a listener that writes
 * user changes back and calls notifyDataChanged. resfreshItems repeats the filling on views
 * already stored, so onCreated must run first. Lists of checkable rows are wired through
 * setListaAdapter, which stores the checked values as a string list.
 */
package com.util.gui.wizard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.common.AdaptadorCheck;
import com.jalreno.dao.tablas.Servidor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class WizardHolder {
	public View layout;

	public View getLayout() {
		return this.layout;
	}

	public void onCreated(final View v, final WizardPage pagina) {
		Annotation aDebug = null;

		try {
			for (Field f : getClass().getDeclaredFields()) {
				for (Annotation a : f.getAnnotations()) {
					// Kept so the catch block can log which annotation id was being bound; any
					// exception ends binding for all remaining fields.
					aDebug = a;

					//Busco y adapto el holder del elemento para hacer el binding
					if (a.annotationType().getName().equals(AWizardHolder.class.getName())) {
						f.setAccessible(true);//necesario para poder acceder al objeto anotado
						final View vObj = v.findViewById(((AWizardHolder) a).id());
						f.set(this, vObj);

						refrescarObj(vObj, (AWizardHolder) a, pagina);
					}
				}
			}
		} catch (Exception e) {
			if (aDebug != null && aDebug.annotationType().getName().equals(AWizardHolder.class.getName())) {
				Log.e(getClass().getName(), "Error anotacion: " + ((AWizardHolder) aDebug).id());
			}

			e.printStackTrace();
		}
	}

	public void resfreshItems(final WizardPage pagina) {
		Annotation aDebug = null;

		try {
			for (Field f : getClass().getDeclaredFields()) {
				for (Annotation a : f.getAnnotations()) {
					aDebug = a;

					//Busco y adapto el holder del elemento para hacer el binding
					if (a.annotationType().getName().equals(AWizardHolder.class.getName())) {
						final View vObj = (View) f.get(this);

						refrescarObj(vObj, (AWizardHolder) a, pagina);
					}
				}
			}
		} catch (Exception e) {
			if (aDebug != null && aDebug.annotationType().getName().equals(AWizardHolder.class.getName())) {
				Log.e(getClass().getName(), "Error anotacion: " + ((AWizardHolder) aDebug).id());
			}

			e.printStackTrace();
		}
	}

	private void refrescarObj(View vObj, AWizardHolder a, WizardPage pagina) {
		// Fields with an empty key get their view but are never filled. The instanceof order
		// matters: CheckBox is a Button and Button is a TextView, so testing a wider type first
		// would send the view to the wrong setter.
		if (a.key().length() > 0) {
			if (vObj instanceof CheckBox) {
				setCheck((CheckBox) vObj, a, pagina);
			} else if (vObj instanceof Button) {
				setButton((Button) vObj, a, pagina);
			} else if (vObj instanceof TextView) {
				setText((TextView) vObj, a, pagina);
			} else if (vObj instanceof RadioGroup) {
				setRadio((RadioGroup) vObj, a, pagina);
			}
		}
	}

	private void setText(final TextView txt, final AWizardHolder h, final WizardPage page) {
		String t = page.getData().getString(h.key());
		// A stored non-empty value wins, then the annotation's text resource when it is not 0;
		// otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(t))
			txt.setText(t);
		else if (h.texto() != 0) {
			txt.setText(h.texto());
		}

		// One watcher a view: the one an earlier call added (kept as the tag) is replaced.
		if (txt.getTag() instanceof TextWatcher)
			txt.removeTextChangedListener((TextWatcher) txt.getTag());
		TextWatcher w = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each edit stores the whole text. The watcher is added only after the first
				// setText above, so filling the view does not write back.
				page.getData().putString(h.key(), editable != null ? editable.toString() : null);
				page.notifyDataChanged();
			}
		};
		txt.setTag(w);
		txt.addTextChangedListener(w);
	}

	private void setRadio(final RadioGroup r, final AWizardHolder h, final WizardPage page) {
		// The stored value is a child index, not a view id; with nothing stored, the first child
		// is checked.
		int index = page.getData().getInt(h.key(), 0);

		((RadioButton) r.getChildAt(index)).setChecked(true);

		r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					// Maps the checked button's id back to its position, e.g. checking the third
					// child stores 2; notifyDataChanged runs even if no child matches.
					if (checkedId == group.getChildAt(i).getId()) {
						page.getData().putInt(h.key(), i);
						break;
					}
				}

				page.notifyDataChanged();
			}
		});
	}

	private void setCheck(final CheckBox chk, final AWizardHolder h, final WizardPage page) {
		// getBoolean gives false when the key is absent, so a new page starts unchecked.
		boolean checked = page.getData().getBoolean(h.key());
		chk.setChecked(checked);

		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshCheck(page, chk, h.key());
			}
		});
	}

	private void setButton(final Button btn, final AWizardHolder h, final WizardPage page) {
		if (h.array() > -1) {
			String valor = page.getData().getString(h.key());
			if (!TextUtils.isEmpty(valor)) {
				// The stored string is an index into the string-array resource, e.g. "2" shows its
				// third entry. A button with no array or no stored value keeps its layout text.
				String t = page.c.getResources().getStringArray(h.array())[Integer.parseInt(valor)];
				btn.setText(t);
			}
		}
	}

	public void refreshCheck(final WizardPage page, final CheckBox chk, String key) {
		page.getData().putBoolean(key, chk.isChecked());
		page.notifyDataChanged();
	}

	private boolean arrayContiene(int[] array, int valor) {
		boolean res = false;
		for (int i : array) {
			if (i == valor) {
				res = true;
				break;
			}
		}

		return res;
	}

	/**
	 * Acomoda le lista acorde a las props del wizard y la persistencia de check.
	 */
	public void setListaAdapter(ListView l, AdaptadorCheck adapter, final String key, final WizardPage page) {
		// Each check change rewrites the whole checked list under key, not just the toggled row.
		adapter.setOnAdaptadorCheckListener(new AdaptadorCheck.OnAdaptadorCheckListener<Servidor>() {
			@Override
			public void onCheck(AdaptadorCheck adapter, Servidor servidor, boolean valor) {
				setValues(adapter, key, page);
			}
		});

		l.setAdapter(adapter);
	}

	public static void setValues(AdaptadorCheck adapter, String key, WizardPage page) {
		page.getData().putStringArrayList(key, adapter.getChecked());
		page.notifyDataChanged();
	}

	/**
	 * Same write as setValues, without the change notification.
	 */
	public static void setValuesNoRefresh(AdaptadorCheck adapter, String key, WizardPage page) {
		page.getData().putStringArrayList(key, adapter.getChecked());
	}
}
