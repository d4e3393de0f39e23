/*
 * Builds the profile wizard's four pages in a fixed order: ProfileInfoPage, ProfilePage,
 * ProfileFotoPage and ProfileMas. Only the first two are required. ProfileInfoPage.onResultados
 * writes into pages 1, 2 and 3 by index, so reordering this list changes where its data lands.
 */
package com.jalreno.wizard;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.PageList;
import com.jalreno.ProfileActivity;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.wizard.profile.ProfileFotoPage;
import com.jalreno.wizard.profile.ProfileInfoPage;
import com.jalreno.wizard.profile.ProfileMas;
import com.jalreno.wizard.profile.ProfilePage;

public class ProfileWizard extends AbstractWizardModel<ProfileActivity>
{
    @Override
    protected PageList onNewRootPageList()
    {
        BanderasHelper.iniciar(mContext);
        setCancel(true);

        return new PageList(
                new ProfileInfoPage(this,mContext).setRequired(true),
                new ProfilePage(this,mContext).setRequired(true),
                new ProfileFotoPage(this,mContext),
                new ProfileMas(this,mContext));
    }
}
