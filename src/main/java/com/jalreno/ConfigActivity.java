/*
 * Completes the setup wizard. It reads the nick and sex from the second wizard page and saves them
 * through PrefHelper before calling setConfig. When started from the options it closes; otherwise
 * it first opens the main and profile screens.
 */
package com.jalreno;

import android.content.Intent;

import com.example.android.wizardpager.wizard.model.Page;
import com.util.gui.WizardActivity;
import com.util.gui.anotaciones.Wizard;
import com.jalreno.helper.PrefHelper;
import com.jalreno.wizard.ConfigWizard;

import java.util.List;

@Wizard(model = ConfigWizard.class)
public class ConfigActivity extends WizardActivity<ConfigWizard> {
	public static final String FROM_OPCIONES = "fOpciones";

	public void onFinish(List<Page> mCurrentPageSequence) {
		// Index 1 is the second page in the sequence, and both values are read from that page's
		// data bundle.
		String nick = mCurrentPageSequence.get(1).getData().getString("k_nick");
		int sexo = mCurrentPageSequence.get(1).getData().getInt("k_sexo");
		
		PrefHelper.setNick(nick, getApplicationContext());
		PrefHelper.setSexo(sexo, getApplicationContext());
		PrefHelper.setConfig(getApplicationContext());
		// si no venimos desde las opciones de configuracion lo enviamos a su inicio
		// sino simplemente cerramos el wizard
		if (!getIntent().hasExtra(FROM_OPCIONES)) {
			startActivity(new Intent(this, MainActivity.class));
			// ProfileActivity is started after MainActivity, so it opens on top of the main
			// screen.
			startActivity(new Intent(this, ProfileActivity.class));
		}
		onBackPressed();
	}
}
