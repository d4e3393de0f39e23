/*
 * Wizard page that only shows text. Its title comes from the app name, and its fragment fills the
 * info TextView from a string resource. It stores no data and does not override isCompleted, and
 * ConfigWizard does not mark it required.
 */
package com.jalreno.wizard.config;

import android.view.View;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.util.gui.annotations.wizard.AWizardFragment;
import com.util.gui.annotations.wizard.AWizardHolder;
import com.util.gui.annotations.wizard.AWizardPage;
import com.util.gui.wizard.WizardFragment;
import com.util.gui.wizard.WizardHolder;
import com.util.gui.wizard.WizardPage;
import com.jalreno.ConfigActivity;
import com.jalreno.R;

@AWizardPage(titulo = R.string.app_name)
public class InfoPage extends WizardPage<InfoPage.HolderInfo, ConfigActivity>
{
    public InfoPage(ModelCallbacks callbacks, ConfigActivity c) {
        super(callbacks, c);
    }

    public static class HolderInfo extends WizardHolder
    {
        @AWizardHolder(id = R.id.txtInfo)
        public TextView txtInfo;
    }

    @AWizardFragment(holder = HolderInfo.class,layout = R.layout.wizard_info)
    public static class InfoFragment extends WizardFragment<InfoPage, HolderInfo,ConfigActivity>
    {
        @Override
        public void onView(View v,HolderInfo holder) {
            // This runs on every view creation, so the text is set again whenever the fragment's
            // view is rebuilt.
            holder.txtInfo.setText(R.string.info);
        }
    }
}
