/*
 * Builds the configuration wizard's pages in display order: InfoPage, then UsuarioPage and
 * ServersPage, which are marked required. Before that it starts BanderasHelper and creates a
 * JalreNoBD on the application context.
 */
package com.jalreno.wizard;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.PageList;
import com.jalreno.ConfigActivity;
import com.jalreno.dao.JalreNoBD;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.wizard.config.InfoPage;
import com.jalreno.wizard.config.ServersPage;
import com.jalreno.wizard.config.UsuarioPage;

public class ConfigWizard extends AbstractWizardModel<ConfigActivity> {

    @Override
    protected PageList onNewRootPageList() {

        BanderasHelper.iniciar(mContext);
        // The instance is not kept. It is created before the PageList below because the
        // ServersPage constructor already calls Servidor.getAll().
        new JalreNoBD(mContext.getApplicationContext());

        return new PageList(
                new InfoPage(this,mContext),
                new UsuarioPage(this,mContext).setRequired(true),
                new ServersPage(this,mContext).setRequired(true));
    }
}
