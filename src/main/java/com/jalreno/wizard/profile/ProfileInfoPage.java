/*
 * First profile wizard page. It shows a licence checkbox that must be checked to continue and,
 * when a profile mail is saved, runs a one-time download of the full profile that fills the later
 * pages. The checkbox is bound to KEY_CREAR, which isCompleted reads. TareaCargar fetches the
 * profile off the main thread with a loading message and passes a successful answer to
 * InfoFragment.onResultados. That method writes values into pages 1 to 3 of the activity's page
 * list by index, so it relies on ProfileWizard's page order.
 */
package com.jalreno.wizard.profile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.example.android.wizardpager.wizard.model.Page;
import com.util.Utils;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.dialogos.LicenciaProfiles;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;

import java.util.Date;
import java.util.List;

@AWizardPage(titulo = R.string.profile)
public class ProfileInfoPage extends WizardPage<ProfileInfoPage.ProfileHolderInfo, ProfileActivity>
{
    public ProfileInfoPage(ModelCallbacks callbacks, ProfileActivity c)
    {
        super(callbacks, c);
    }

    public static final String KEY_CREAR = "k_crear";
    public static final String KEY_GET = "k_get";


    public static class ProfileHolderInfo extends WizardHolder
    {
        @AWizardHolder(id = R.id.chkLicencia,resumen = false,key = KEY_CREAR)
        public CheckBox chkLicencia;

        @AWizardHolder(id = R.id.txtInfo)
        public TextView txtInfo;
    }

    @AWizardFragment(holder = ProfileHolderInfo.class,layout = R.layout.wizard_profile_info)
    public static class InfoFragment extends WizardFragment<ProfileInfoPage,ProfileHolderInfo,ProfileActivity>
    {
        @Override
        public void onView(View v,final ProfileHolderInfo h)
        {
           // A saved profile mail counts as an accepted licence, so the box starts checked. This
           // runs before the listener is attached, so no dialog opens and KEY_CREAR is not
           // refreshed here.
           if(!TextUtils.isEmpty(PrefHelper.getProfileMail(getActivity())))
           {
               h.chkLicencia.setChecked(true);
           }

           h.chkLicencia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
           {
               @Override
               public void onCheckedChanged(CompoundButton compoundButton, boolean b)
               {
                   // KEY_CREAR is refreshed on every change, both checking and unchecking.
                   h.refreshCheck(mPage, h.chkLicencia, KEY_CREAR);

                   // The licence dialog opens only on checking while this page is current, so a
                   // state restored while another page is showing opens nothing.
                   if(b && mPage.isCurrent())
                   {
                       new LicenciaProfiles((ProfileActivity)ProfileInfoPage.InfoFragment.this.getActivity(),h.chkLicencia).show();
                   }
               }
           });

            // KEY_GET is set before the task starts and is not cleared in this file, so view
            // rebuilds do not start the download again for the same page data.
            if(!TextUtils.isEmpty(PrefHelper.getProfileMail(getActivity()))  &&  !mPage.mData.containsKey(KEY_GET))
            {
                mPage.mData.putBoolean(KEY_GET,true);
                new TareaCargar(this,getActivity()).execute();
            }
        }

        public void onResultados(PerfilJSON perfil, PerfilExtJSON pExt)
        {
            // By ProfileWizard's order, index 1 is ProfilePage, 2 is ProfileFotoPage and 3 is
            // ProfileMas.
            List<Page> pages = mPage.c.getPages();
            pages.get(1).getData().putString("k_location",perfil.location);
            pages.get(1).getData().putString("k_lat",String.valueOf(perfil.latitud));
            pages.get(1).getData().putString("k_long",String.valueOf(perfil.longitud));
            pages.get(1).getData().putString("k_nombre",perfil.name);
            pages.get(1).getData().putString("k_location_pais",perfil.country);

            // nacimiento is used as epoch milliseconds and formatted with the device's date
            // format. The page's activity is used, since the fragment may be detached by now.
            pages.get(1).getData().putString("k_fecha",DateFormat.getDateFormat(mPage.c).format(new Date(perfil.nacimiento)));
            pages.get(1).getData().putString("k_mail",perfil.mail);
            pages.get(1).getData().putString("k_sobre",pExt.sobreMi);
            pages.get(2).getData().putString(ProfileFotoPage.KEY_FOTO,pExt.foto);
            pages.get(2).getData().putString(ProfileFotoPage.KEY_FOTO_MINI,perfil.fotoMini);

            // Numbers are stored as strings; for example, buscas 2 is stored as "2".
            pages.get(3).getData().putString("k_buscar",String.valueOf(pExt.buscas));
            pages.get(3).getData().putString("k_relation",String.valueOf(pExt.relacion));
        }
    }

    @Override public boolean isCompleted()
    {
        // getBoolean returns false for a missing KEY_CREAR, so the page starts incomplete until
        // the checkbox writes it.
        return mData.getBoolean(KEY_CREAR);
    }

    public static class TareaCargar extends AsyncTask<Long, RespuestaPerfilFullJSON, RespuestaPerfilFullJSON>
    {
        private Activity c;
        private InfoFragment frag;

        public TareaCargar(InfoFragment frag,Activity c)
        {
            this.c = c;
            // The loading message is shown here in the constructor, on the caller's thread, and
            // onPostExecute hides it whatever the outcome.
            Utils.mostrarCargando(c,c.getString(R.string.espera));
            this.frag = frag;
        }

        @Override
        protected RespuestaPerfilFullJSON doInBackground(Long... l)
        {
            RespuestaPerfilFullJSON perfil = null;

            try
            {
                // Any exception is logged and leaves the result null.
                perfil = WS.ProfileWS.getFull(PrefHelper.getProfileId(c));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return perfil;
        }

        @Override
        protected void onPostExecute(RespuestaPerfilFullJSON r)
        {
            Utils.ocultarCargando();

            // A null or error answer only hides the loading message, and the other pages keep
            // their current data.
            if(r!=null && !r.isError())
            {
                frag.onResultados(r.perfil, r.perfilExt);
            }
        }
    }
}
