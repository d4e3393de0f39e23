/*
 * Second profile wizard page, holding two optional choices that are each picked from a
 * string-array list dialog. The fragment wires both holder buttons to mostrarAlert. That method
 * shows the array's items, puts the chosen text on the button and stores the chosen index, as a
 * string, in the page's shared mData under that button's key. The holder's annotations tie each
 * button to its view id, title, array and key, so the wizard can refill and summarise them when
 * the page loads.
 */
package com.jalreno.wizard.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.jalreno.ProfileActivity;
import com.jalreno.R;

@AWizardPage(titulo = R.string.entrevista)
public class ProfileMas extends WizardPage<ProfileMas.HolderProfileMas, ProfileActivity> {
	public static final String KEY_RELATION = "k_relation";
	public static final String KEY_BUSCAR = "k_buscar";

	public ProfileMas(ModelCallbacks callback, ProfileActivity c) {
		super(callback, c);
	}

	@Override
	public void onLoad() {
		// Refills the holder's views from mData, so choices made earlier appear again when the
		// page is rebuilt.
		this.holder.resfreshItems(this);
	}

	@Override
	public boolean isCompleted() {
		// Both choices are optional, so this page never blocks the wizard.
		return true;
	}

	@AWizardFragment(holder = HolderProfileMas.class, layout = R.layout.wizard_profile_mas)
	public static class ProfileFragment extends WizardFragment<ProfileMas, HolderProfileMas, ProfileActivity> {
		@Override
		public void onView(View v, final HolderProfileMas h) {
			h.btnRelation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mostrarAlert(R.string.relTitulo, R.array.relation, KEY_RELATION, h.btnRelation);
				}
			});
			h.btnBuscas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mostrarAlert(R.string.busTitulo, R.array.buscas, KEY_BUSCAR, h.btnBuscas);
				}
			});
		}

		final void mostrarAlert(final int titulo, final int opciones, final String key, final Button btn) {
			final String[] data = getResources().getStringArray(opciones);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The index is saved, not the text: picking the third entry of R.array.relation shows
			// that entry on the button and stores "2" under KEY_RELATION.
			builder.setTitle(titulo).setItems(opciones, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					btn.setText(data[which]);
					mPage.mData.putString(key, String.valueOf(which));
				}
			});
			builder.create().show();
		}
	}

	public static class HolderProfileMas extends WizardHolder {
		@AWizardHolder(id = R.id.btnRelation, titulo = R.string.relTitulo, array = R.array.relation, key = KEY_RELATION, resumen = true)
		public Button btnRelation;
		@AWizardHolder(id = R.id.btnBuscar, titulo = R.string.busTitulo, array = R.array.buscas, key = KEY_BUSCAR, resumen = true)
		public Button btnBuscas;
	}
}
