/*
 * Wires the subclass's annotated fields and methods to preferences each time a preference resource
 * is added. Fields marked HolderPreference receive the preference with the given key. Methods
 * marked OnClickPreference or OnChangePreference become click or change listeners that call the
 * method reflectively and return its boolean. The binding needs the preferences already inflated,
 * so it runs right after the superclass call.
 */
package com.util.gui.common;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.util.gui.annotations.HolderPreference;
import com.util.gui.annotations.OnChangePreference;
import com.util.gui.annotations.OnClickPreference;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class PreferenceActivityHolder extends PreferenceActivity {

    @Deprecated
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        rellenar();
    }

    private void rellenar() {
        try {
            // Only the concrete class's own declared fields and methods are scanned, not those of
            // intermediate superclasses; a key with no preference leaves the field null.
            for (final Field field : getClass().getDeclaredFields()) {
                for (Annotation anot : field.getAnnotations()) {
                    if (anot.annotationType().getName().equals(HolderPreference.class.getName())) {
                        field.setAccessible(true);
                        field.set(this, findPreference(((HolderPreference) anot).key()));
                    }
                }
            }

            for (final Method method : getClass().getDeclaredMethods()) {
                for (final Annotation anot : method.getAnnotations()) {
                    if (anot.annotationType().getName().equals(OnClickPreference.class.getName())) {
                        // A key with no preference makes this call throw, and the outer catch then
                        // ends the binding, so any later methods are skipped.
                        findPreference(((OnClickPreference) anot).key())
                                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        boolean result = false;
                                        try {
                                            // The method must accept a Preference and return a
                                            // boolean. It is never made accessible, so any failure
                                            // in invoke, or a null result, is printed and reported
                                            // as false.
                                            result = (Boolean) method.invoke(PreferenceActivityHolder.this, preference);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return result;
                                    }
                                });
                    } else if (anot.annotationType().getName().equals(OnChangePreference.class.getName())) {
                        findPreference(((OnChangePreference) anot).key())
                                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                    @Override
                                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                                        boolean result = false;
                                        try {
                                            // The same contract applies with the new value as a
                                            // second argument, and false tells the preference to
                                            // reject the change.
                                            result = (Boolean) method.invoke(PreferenceActivityHolder.this, preference,
                                                                             newValue);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return result;
                                    }
                                });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
