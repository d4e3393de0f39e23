/*
 * Wizard page for the user's nick and sex. The constructor preloads both values from saved
 * preferences, and the holder binds the nick field and the sex radio group to KEY_NICK and
 * KEY_SEXO. The page counts as completed once a non-empty nick is stored, and the sex is optional.
 * SexoReview turns the stored number into a label for the review step.
 */
package com.jalreno.wizard.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.util.gui.wizard.WizardReview;
import com.jalreno.ConfigActivity;
import com.jalreno.R;
import com.jalreno.helper.PrefHelper;

@AWizardPage(titulo = R.string.usuario)
public class UsuarioPage extends WizardPage<UsuarioPage.HolderUsuario,ConfigActivity>
{
    public static final String KEY_NICK = "k_nick";
    public static final String KEY_SEXO = "k_sexo";

    public UsuarioPage(ModelCallbacks callbacks, ConfigActivity c)
    {
        super(callbacks, c);

        String nick = PrefHelper.getNick(c);

        // The nick is put in the data only when one is saved; otherwise KEY_NICK stays absent.
        if(nick!=null)
        {
            mData.putString(KEY_NICK, nick);
        }

        // A saved value below 0 means no sex was chosen, so KEY_SEXO stays absent; 0 and higher
        // are copied.
        if(PrefHelper.getSexo(c) > -1)
        {
            mData.putInt(KEY_SEXO, PrefHelper.getSexo(c));
        }
    }

    @Override public boolean isCompleted()
    {
        // TextUtils.isEmpty treats a missing key (null) and "" alike, so either keeps the page
        // incomplete and the wizard cannot pass it.
        return !TextUtils.isEmpty(mData.getString(KEY_NICK));
    }

    public static class HolderUsuario extends WizardHolder
    {
        @AWizardHolder(id = R.id.txtNick,titulo = R.string.nick,key = KEY_NICK)
        public TextView txtNick;

        /**
         * The stored value is rendered through SexoReview instead of being shown as a raw number.
         */
        @AWizardHolder(id = R.id.radSexo,titulo = R.string.sexo,key = KEY_SEXO,customReview = SexoReview.class)
        public RadioGroup radSexo;
    }

    public static class SexoReview implements WizardReview<Integer>
    {
        // 0 = hombre, 1 = mujer, any other value = indefinido
        @Override
        public String getDisplayValue(Context c,Integer sexo)
        {
            return sexo==0 ? c.getString(R.string.hombre) : (sexo==1 ? c.getString(R.string.mujer) :
                    c.getString(R.string.sexoIndefinido));
        }
    }

    @AWizardFragment(holder = HolderUsuario.class,layout = R.layout.wizard_usuario)
    public static class UsuarioFragment extends WizardFragment<UsuarioPage,HolderUsuario,ConfigActivity>
    {
        @Override
        public void onView(View v,HolderUsuario holder)
        {

        }
    }
}
