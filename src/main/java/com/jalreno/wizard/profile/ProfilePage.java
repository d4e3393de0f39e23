/*
 * First profile wizard page, collecting mail, nick, birth date, location and a free text about the
 * user into the page's shared mData. The constructor fills in mail and nick before any view
 * exists, and onLoad pushes mData back into the views that the holder annotations bind to each
 * key. The fragment adds a date-picker dialog that writes a localised date into txtFecha, and a
 * geocoding task that is given the page data and txtLoc. isCompleted gates the wizard on mail,
 * nick and a parseable date.
 */
package com.jalreno.wizard.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.helper.PrefHelper;
import com.jalreno.profile.TareaGeoCoding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

@AWizardPage(titulo = R.string.profileDatos)
public class ProfilePage extends WizardPage<ProfilePage.HolderProfile, ProfileActivity> {
	public static final String KEY_MAIL = "k_mail";
	public static final String KEY_NOMBRE = "k_nombre";
	public static final String KEY_FECHA = "k_fecha";
	public static final String KEY_LONG = "k_long";
	public static final String KEY_LAT = "k_lat";
	public static final String KEY_SOBRE_TI = "k_sobre";
	public static final String KEY_LOCATION = "k_location";
	public static final String KEY_LOCATION_PAIS = "k_location_pais";

	public ProfilePage(ModelCallbacks callback, ProfileActivity c) {
		super(callback, c);
		// A mail already saved in preferences wins. Otherwise the first device account whose name
		// matches the e-mail pattern is used. If none matches, no mail is stored and isCompleted
		// stays false until the user types one.
		String mail = PrefHelper.getProfileMail(c);
		if (mail == null || mail.length() == 0) {
			// recuperar el email de las cuentas del dispositivo
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(c).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					mail = account.name;
					break;
				}
			}
		}
		if (mail != null)
			mData.putString(KEY_MAIL, mail);
		mData.putString(KEY_NOMBRE, PrefHelper.getNick(c));
	}

	@Override
	public void onLoad() {
		this.holder.resfreshItems(this);
	}

	/**
	 * Requires a non-empty mail and nick and a birth date in the device's date format; location
	 * and the about text are optional.
	 */
	@Override
	public boolean isCompleted() {
		// mail nick fecha
		return !TextUtils.isEmpty(mData.getString(KEY_MAIL)) && !TextUtils.isEmpty(mData.getString(KEY_NOMBRE))
				&& isFecha(mData.getString(KEY_FECHA));
	}

	/**
	 * True only for a real location: empty text is rejected, and so are the default label and the
	 * error label.
	 */
	public boolean isLocalizacion(String loc) {
		return !TextUtils.isEmpty(loc) && !c.getString(R.string.localizacionError).equals(loc)
				&& !c.getString(R.string.localizacion).equals(loc);
	}

	public boolean isFecha(String txt) {
		boolean out = false;
		try {
			// Any parse failure leaves out false, so empty text or a non-date placeholder keeps
			// the page incomplete.
			DateFormat.getDateFormat(c).parse(txt);
			out = true;
		} catch (Exception e) {
		}
		return out;
	}

	@AWizardFragment(holder = HolderProfile.class, layout = R.layout.wizard_profile)
	public static class ProfileFragment extends WizardFragment<ProfilePage, HolderProfile, ProfileActivity> {
		@Override
		public void onView(View v, final HolderProfile h) {
			h.btnFecha.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerFragment newFragment = new DatePickerFragment();
					// The holder is handed over directly; after a recreation the dialog recovers
					// it itself in onCreateDialog.
					newFragment.h = h;
					newFragment.show(getChildFragmentManager(), getString(R.string.fechaNacimiento));
				}
			});

			h.btnLoc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TareaGeoCoding is given the page's mData and the location view.
					new TareaGeoCoding(getActivity(), mPage.mData, h.txtLoc);
				}
			});
		}
	}

	/**
	 * * enviar: * nombre * localizacion * fecha nacimiento * sobre ti
	 */
	public static class HolderProfile extends WizardHolder {
		@AWizardHolder(id = R.id.txtMail, key = KEY_MAIL, titulo = R.string.email)
		public TextView txtMail;
		@AWizardHolder(id = R.id.txtNombre, key = KEY_NOMBRE, texto = R.string.nombre, titulo = R.string.nombre)
		public TextView txtNombre;
		@AWizardHolder(id = R.id.txtFecha, key = KEY_FECHA, texto = R.string.fechaNacimiento, titulo = R.string.fechaNacimiento)
		public TextView txtFecha;
		@AWizardHolder(id = R.id.txtLoc, key = KEY_LOCATION, texto = R.string.localizacion, titulo = R.string.localizacion)
		public TextView txtLoc;
		@AWizardHolder(id = R.id.btnLoc)
		public ImageButton btnLoc;
		@AWizardHolder(id = R.id.txtSobreMi, key = KEY_SOBRE_TI, resumen = false)
		public EditText txtSobre;
		@AWizardHolder(id = R.id.btnFecha)
		public ImageButton btnFecha;
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		public HolderProfile h;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Recreated with the screen, the dialog has lost the holder: the page's own is taken again.
			if (h == null)
				h = ((ProfilePage) ((ProfileActivity) getActivity()).getPage(getParentFragment().getArguments().getString(ARG_KEY))).getHolder();
			// The picker opens on the date already shown, parsed with the same device format used
			// when writing it.
			String f = h.txtFecha.getText().toString();
			Dialog out;
			try {
				java.text.DateFormat fmt = DateFormat.getDateFormat(getActivity());
				Date mDate = fmt.parse(f);

				Calendar c = Calendar.getInstance();
				c.setTime(mDate);

				out = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
			} catch (Exception e) {
				// While the text is still a placeholder or otherwise unparseable, the picker
				// starts at 1 January 1980; months are zero-based, hence 0.
				out = new DatePickerDialog(getActivity(), this, 1980, 0, 1);
			}
			return out;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			long f;
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				// The picker's month is zero-based, so one is added: year 1990, month 4, day 7
				// gives "1990-5-7". That parses as 7 May 1990 and is then shown in the device's
				// date format.
				Date c = fmt.parse("" + year + "-" + (1 + month) + "-" + day);
				f = c.getTime();
				h.txtFecha.setText(DateFormat.getDateFormat(getActivity()).format(new Date(f)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
