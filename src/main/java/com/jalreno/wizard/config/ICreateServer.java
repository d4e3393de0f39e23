/*
 * Callback that receives a newly created Servidor; ServersPage's fragment implements it.
 */
package com.jalreno.wizard.config;

import com.jalreno.dao.tablas.Servidor;

public interface ICreateServer
{
    public void onCreateServer(Servidor servidor);
}
