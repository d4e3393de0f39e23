/*
 * Settings screen built from R.xml.opciones, whose fields are bound to preferences by key and
 * whose methods respond to changes and clicks by key through PreferenceActivityHolder. The
 * ringtone, vibrate and LED options follow the chk_privi checkbox: they are enabled in onStart
 * from its saved state and again on each change. The encoding list is filled at runtime from the
 * charsets the JVM reports. Opening the profile editor sets the RECONECTAR result for the caller.
 */
package com.jalreno;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.widget.Toast;

import com.util.gui.annotations.HolderPreference;
import com.util.gui.annotations.OnChangePreference;
import com.util.gui.annotations.OnClickPreference;
import com.util.gui.common.PreferenceActivityHolder;
import com.jalreno.helper.PrefHelper;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.SortedMap;

public class OpcionesActivity extends PreferenceActivityHolder {

	/**
	 * Result code this screen returns once the profile editor has been opened from it.
	 */
	public static final int RECONECTAR = 23;
	
	@HolderPreference(key = "ring_privi")
	private RingtonePreference ringPrivi;
	
	@HolderPreference(key = "prefProfile")
	private Preference profile;
	
	@HolderPreference(key = "chk_privi")
	private CheckBoxPreference chkPrivi;
	
	@HolderPreference(key = "prefUsuario")
	private Preference config;
	
	@HolderPreference(key = "chk_privi_vibrar")
	private CheckBoxPreference chkPriviVibrar;
	
	@HolderPreference(key = "txt_size")
	private ListPreference textoSize;
	
	@HolderPreference(key = "led_privi")
	private ListPreference priviLeds;
	
	@HolderPreference(key = "codif")
	private ListPreference codif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.opciones);
		
		// Codificaciones
		SortedMap<String, Charset> m = Charset.availableCharsets();
		// availableCharsets is sorted by name, so both arrays share that order and index i pairs a
		// display name with the charset name stored as the value.
		CharSequence[] entries = new String[m.size()];
		CharSequence[] entryValues = new String[m.size()];
		int i = 0;
		for(Map.Entry<String, Charset> e:m.entrySet()){
			entries[i] = e.getValue().displayName();
		    entryValues[i] = e.getValue().name();
		    i++;
		}
		codif.setEntries(entries);
		codif.setEntryValues(entryValues);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repeated each time the screen becomes visible, so the dependent options match the
		// checkbox state that was last saved.
		ringPrivi.setEnabled(chkPrivi.isChecked());
		chkPriviVibrar.setEnabled(chkPrivi.isChecked());
		priviLeds.setEnabled(chkPrivi.isChecked());
	}

	@OnChangePreference(key = "chk_privi")
	public boolean onChangePrivi(Preference p, boolean newValue) {
		ringPrivi.setEnabled(newValue);
		chkPriviVibrar.setEnabled(newValue);
		priviLeds.setEnabled(newValue);
		// Returning true lets the new checkbox value be saved.
		return true;
	}
	
	@OnClickPreference(key = "prefUsuario")
	public boolean onClickConfig(Preference p) {
		Intent i = new Intent(this, ConfigActivity.class);
		// With this extra, ConfigActivity only closes when done instead of opening the main and
		// profile screens.
		i.putExtra(ConfigActivity.FROM_OPCIONES, true);
		startActivity(i);
		return true;
	}
	
	@OnClickPreference(key = "prefProfile")
	public boolean onClickProfile(Preference p) {
		Intent i = new Intent(this, ProfileActivity.class);
		i.putExtra(ProfileActivity.FROM_OPCIONES, true);
		startActivity(i);
		// Set as soon as the editor is opened, whether or not the profile is then changed.
		setResult(RECONECTAR, new Intent());
		return true;
	}
	
	/**
	 * The new size is set in memory at once, and saved because true is returned.
	 */
	@OnChangePreference(key = "txt_size")
	public boolean onChangeTxtSize(Preference p, String newValue) {
		PrefHelper.updateTxtSize(newValue);
		return true;
	}
	
	@OnChangePreference(key = "codif")
	public boolean onChangeCodif(Preference p, String newValue) {
		// Only a notice is shown here, and returning true saves the chosen encoding.
		Toast.makeText(this, getString(R.string.resetServer), Toast.LENGTH_LONG).show();
		return true;
	}
}
