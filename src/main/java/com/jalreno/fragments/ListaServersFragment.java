/*
 * Shows the saved servers from Servidor.getAll() and asks the service to connect to the tapped
 * one. The create-server menu item opens the CrearServer dialog, which calls back onCreateServer
 * to flag, save and insert the new server. While the fragment is shown, the right drawer is locked
 * closed, or hidden when it is a fixed pane, and onDetach restores it.
 */
package com.jalreno.fragments;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.dialogos.CrearServer;
import com.jalreno.listas.ServersAdapter;
import com.jalreno.wizard.config.ICreateServer;

@Fragments(layout = R.layout.lista_servers)
public class ListaServersFragment extends BaseFragment<MainActivity> implements ICreateServer {
    @Holder(id = R.id.listServers)
    private ListView lstServers;
    private ServersAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter is built in onCreate, so the stored servers are loaded once per fragment
        // instance and survive view rebuilds.
        this.adapter = new ServersAdapter(getC(), R.layout.servidor_row, Servidor.getAll());
    }

    @Override
    public void onLoad(View v, Bundle savedInstanceState) {
        lstServers.setAdapter(adapter);

        lstServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                getC().getService().conectar(adapter.getItem(pos));
            }
        });

        // drawerRight is either a real drawer, locked closed here, or a fixed pane, hidden here.
        if(getC().drawerRight.isDrawer()) {
            getC().mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, getC().drawerRight.layout);
        } else {
            getC().drawerRight.layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This reverses onLoad's change, so the right drawer is usable again once this screen is
        // gone.
        if(getC().drawerRight.isDrawer()) {
            getC().mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, getC().drawerRight.layout);
        } else {
            getC().drawerRight.layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wizard_servidor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void refrescar() {
        // Before onCreate has run there is no adapter, so the call does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item falls through to the superclass.
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.crearServer:
                    new CrearServer(getC(),this).show();
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateServer(Servidor s) {
        // The new server is flagged and saved before it is added, so the stored row and the list
        // agree.
        s.conectar = true;
        s.update();
        adapter.add(s);
        adapter.sort(s);
        adapter.notifyDataSetChanged();
    }
}
