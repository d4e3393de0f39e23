/*
 * Read-only profile screen. It takes a PerfilJSON, a PerfilExtJSON and a nick from the intent
 * extras and builds a layout with a fading action bar header. HolderProfile binds the views, which
 * are then filled with the photo, the name with age, the location with distance, the about-me
 * text, a sex icon, a country flag and the two choice labels.
 */
package com.jalreno;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.util.gui.annotations.Holder;
import com.util.gui.common.HolderList;
import com.jalreno.bean.Bandera;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.helper.GUIHelper;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;

import java.util.Date;

public class ViewProfileActivity extends ActionBarActivity {
	/**
	 * Extras keys, and onCreate reads all three from the starting intent.
	 */
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_PROFILE_EXT = "profileExt";
	public static final String KEY_NICK = "nick";
	private HolderProfile h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_profile);

		// The helper joins the header and content layouts into one view; that view becomes the
		// content and is the one the holder binds.
		FadingActionBarHelper helper = new FadingActionBarHelper().actionBarBackground(R.drawable.ab_background).headerLayout(R.layout.view_profile_header)
				.contentLayout(R.layout.view_profile);

		View v = helper.createView(this);
		setContentView(v);
		helper.initActionBar(this);

		PerfilJSON perfil = (PerfilJSON) getIntent().getExtras().getSerializable(KEY_PROFILE);
		PerfilExtJSON pExt = (PerfilExtJSON) getIntent().getExtras().getSerializable(KEY_PROFILE_EXT);
		setTitle(getIntent().getExtras().getString(KEY_NICK));

		h = new HolderProfile();
		// Fills the @Holder fields from the given view, before any of them is used below.
		h.onCreated(v);
		h.layout = v;

		LoaderSettings settings = new LoaderSettings.SettingsBuilder()
			.withDisconnectOnEveryCall(true)
			.build(this); 
		ImageManager imageManager = new ImageManager(this, settings);

		// no_foto is the placeholder shown until the image at pExt.foto loads.
		ImageTag tag = ImageTagFactory.newInstance(this, R.drawable.no_foto).build(pExt.foto, this);
		h.imgFoto.setTag(tag);
		imageManager.getLoader().load(h.imgFoto);

		h.txtNombre.setText(perfil.name + ", " + getAnyos(perfil) + " " + getString(R.string.years));
		if (!TextUtils.isEmpty(perfil.location)) {
			// Distance runs from the user's own stored coordinates to the profile's, with 'K' as
			// the unit flag passed to GUIHelper.
			h.txtUbicacion.setText(perfil.location + " "
					+ GUIHelper.distance(PrefHelper.latitud, PrefHelper.longitud, perfil.latitud, perfil.longitud, 'K'));
		} else {
			h.txtUbicacion.setText("");
		}
		h.txtSobreMi.setText(pExt.sobreMi);
		
		// 0 shows the male icon and 1 the female; any other value hides the icon.
		if (perfil.sexo == 0) h.imgSexo.setImageResource(R.drawable.male);
		else if (perfil.sexo == 1) h.imgSexo.setImageResource(R.drawable.female);
		else h.imgSexo.setVisibility(View.GONE);
		
		// bandera---------------------------------------------
		Bandera b = BanderasHelper.getBandera(perfil.country.toUpperCase());
		// The flag is looked up by the upper-cased country code, and an unknown code hides the
		// image.
		if (b != null) h.imgPais.setImageResource(b.getImg());
		else h.imgPais.setVisibility(View.GONE);
		
		// buscas and relacion are indexes into the string arrays, so 0, which ProfileActivity
		// stores for missing input, picks the first entry.
		String busco = getResources().getStringArray(R.array.buscas)[pExt.buscas];
		h.txtBuscas.setText(busco);
		
		String rel = getResources().getStringArray(R.array.relation)[pExt.relacion];
		h.txtRelacion.setText(rel);
	}

	public int getAnyos(PerfilJSON perfil) {
		int anyos = 0;
		try {
			Date d1 = new Date(perfil.nacimiento);
			Date d2 = new Date();
			// Converts milliseconds to whole days, then divides by 365, ignoring leap days: a
			// birth 9,000 days ago gives 24 years.
			long diffDays = (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
			anyos = (int) diffDays / 365;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return anyos;
	}

	/**
	 * Each field carries a view id; onCreate calls onCreated with the profile view to fill them.
	 */
	class HolderProfile extends HolderList {

		@Holder(id = R.id.imgFoto)
		public ImageView imgFoto;

		@Holder(id = R.id.imgSexo)
		public ImageView imgSexo;

		@Holder(id = R.id.imgPais)
		public ImageView imgPais;

		@Holder(id = R.id.txtNombre)
		public TextView txtNombre;

		@Holder(id = R.id.txtUbicacion)
		public TextView txtUbicacion;

		@Holder(id = R.id.txtSobreMi)
		public TextView txtSobreMi;

		@Holder(id = R.id.txtBus)
		public TextView txtBuscas;

		@Holder(id = R.id.txtRel)
		public TextView txtRelacion;

	}
}
