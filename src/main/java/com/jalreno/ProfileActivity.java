/*
 * Wizard that creates or updates the user's profile. onFinish receives the page values by id and
 * builds a PerfilJSON and a PerfilExtJSON from them. It runs the update task when the mail matches
 * the stored profile mail and the create task otherwise. Both tasks are told whether the screen
 * was opened from the options. onInit creates a shared image manager, and onActivityResult
 * forwards results to the page currently shown.
 */
package com.jalreno;

import android.content.Intent;
import android.text.format.DateFormat;

import com.example.android.wizardpager.wizard.model.Page;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.util.gui.WizardActivity;
import com.util.gui.anotaciones.PageValue;
import com.util.gui.anotaciones.Wizard;
import com.jalreno.helper.PrefHelper;
import com.jalreno.profile.TareaActualizarPerfil;
import com.jalreno.profile.TareaCrearPerfil;
import com.jalreno.wizard.ProfileWizard;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;

import java.util.List;

@Wizard(model = ProfileWizard.class)
public class ProfileActivity extends WizardActivity<ProfileWizard> {
	public static final int INTENT_CODE = 25;
	public static final String FROM_OPCIONES = "fOpciones";
	public ImageManager imageManager;

	@Override
	public void onInit() {
		LoaderSettings settings = new LoaderSettings.SettingsBuilder().withDisconnectOnEveryCall(true).build(this);
		imageManager = new ImageManager(this, settings);
	}

	public void onFinish(List<Page> mCurrentPageSequence, @PageValue(id = "k_location") String location, 
			@PageValue(id = "k_location_pais") String pais,  @PageValue(id = "k_fecha") String fecha, 
			@PageValue(id = "k_mail") String mail, @PageValue(id = "k_foto") String foto, 
			@PageValue(id = "k_foto_mini") String fotoMini, @PageValue(id = "k_nombre") String nombre, 
			@PageValue(id = "k_sobre") String sobre, @PageValue(id = "k_long") String longitud,
			@PageValue(id = "k_lat") String latitud, @PageValue(id = "k_buscar") String buscar, 
			@PageValue(id = "k_relation") String relacion, @PageValue(id = "k_crear") boolean crear) {

		// If location is missing or still holds either the error text or the prompt text, no place
		// is sent. The location and country are cleared and the coordinates become 0,0.
		if(location == null || getString(R.string.localizacionError).equals(location) || getString(R.string.localizacion).equals(location)){
			location = "";
			pais = "";
			latitud = "0";
			longitud = "0";
		}
		
		PerfilJSON perfil = new PerfilJSON();
		perfil.country = pais;
		perfil.fotoMini = fotoMini;
		perfil.location = location;
		perfil.mail = mail;
		try{
			// The date text is parsed with the device's short date format, and on any failure
			// nacimiento is left unset.
			perfil.nacimiento = DateFormat.getDateFormat(this).parse(fecha).getTime();
		}catch(Exception ex){}
		perfil.name = nombre;
		// Sex comes from the preferences written by ConfigActivity, not from this wizard.
		perfil.sexo = PrefHelper.getSexo(this);
		perfil.latitud = Double.parseDouble(latitud);
		perfil.longitud = Double.parseDouble(longitud);
		
		PerfilExtJSON pExt = new PerfilExtJSON();
		pExt.sobreMi = sobre;
		pExt.foto = foto;
		pExt.buscas = StringToInt(buscar);
		pExt.relacion = StringToInt(relacion);
		
		// A mail equal to the saved one updates the existing profile; any other mail creates a new
		// profile.
		if(mail.equals(PrefHelper.getProfileMail(this)))
			new TareaActualizarPerfil(this, getIntent().hasExtra(FROM_OPCIONES)).execute(perfil, pExt);
		else
			new TareaCrearPerfil(this, getIntent().hasExtra(FROM_OPCIONES)).execute(perfil, pExt);
		
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the page at the pager's current position receives the result.
		mCurrentPageSequence.get(mPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns 0 for null, empty or non-numeric text; for example "3" gives 3 and "x" gives 0.
	 */
	public int StringToInt(String s) {
		int res;
		try {
			res = Integer.parseInt(s);
		} catch (Exception ex) {
			res = 0;
		}
		return res;
	}

}
