/*
 * Wizard page for choosing which servers to connect to. The page data holds a string list of
 * checked servers under KEY_SERVERS. The constructor seeds that list, and the holder keeps it in
 * step with the list adapter. The page is completed only while that list is non-empty. The
 * fragment's options menu can create a new server, which is checked, saved and added to the list,
 * and ListaReview renders the selection for review.
 */
package com.jalreno.wizard.config;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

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
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.dialogos.CrearServer;
import com.jalreno.wizard.adapters.ServidoresAdapter;

import java.util.ArrayList;

@AWizardPage(titulo = R.string.servidores)
public class ServersPage extends WizardPage<ServersPage.HolderServer, ConfigActivity>
{
    public static final String KEY_SERVERS = "k_servers";

    public ServersPage(ModelCallbacks callbacks, ConfigActivity c) {
        super(callbacks, c);

        // Seeds KEY_SERVERS from Servidor.getChecked over all stored servers, so isCompleted can
        // already be true before the list is shown.
        getData().putStringArrayList(KEY_SERVERS, Servidor.getChecked(Servidor.getAll()));
    }

    @Override public boolean isCompleted()
    {
        // A missing key (null) and an empty list both leave the page incomplete.
        return mData.getStringArrayList(KEY_SERVERS)!=null && mData.getStringArrayList(KEY_SERVERS).size()>0;
    }

    @AWizardFragment(holder = HolderServer.class,layout = R.layout.wizard_servers)
    public static class ServerFragment extends WizardFragment<ServersPage, HolderServer,ConfigActivity> implements ICreateServer
    {
        private ServidoresAdapter adapter;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The adapter is built once in onCreate rather than in onView, so servers added
            // through onCreateServer survive view rebuilds while the fragment lives.
            adapter = new ServidoresAdapter(getActivity(),R.layout.servidor_row, Servidor.getAll());
        }

        @Override
        public void onView(View v,HolderServer holder)
        {
           // Binds the ListView to this adapter and to the page's KEY_SERVERS value.
           holder.setListaAdapter(holder.lstServers,adapter,KEY_SERVERS, mPage);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            inflater.inflate(R.menu.wizard_servidor, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
           if(item.getItemId()==R.id.crearServer)
           {
               // The dialog receives this fragment as its ICreateServer, so a created server comes
               // back through onCreateServer.
               new CrearServer(getActivity(),this).show();
           }

           return super.onOptionsItemSelected(item);
        }

        @Override
        public void onCreateServer(Servidor servidor)
        {
            // The new server is marked for connection and saved before it is shown. Then the page
            // value is recomputed from the adapter, so KEY_SERVERS and isCompleted include it.
            servidor.conectar = true;
            servidor.update();
            adapter.add(servidor);
            adapter.sort(servidor);
            adapter.notifyDataSetChanged();
            WizardHolder.setValues(adapter, KEY_SERVERS, mPage);
        }
    }

    public static class HolderServer extends WizardHolder
    {
        @AWizardHolder(id = R.id.lstServers,customReview = ListaReview.class,titulo = R.string.servidores,key = KEY_SERVERS)
        public ListView lstServers;
    }

    public static class ListaReview implements WizardReview<ArrayList<String>>
    {
        @Override
        public String getDisplayValue(Context c,ArrayList<String> lista)
        {
            String res = "";

            for(String item : lista)
            {
                // Each entry becomes one line. For example, a list of a and b gives "-a", newline,
                // "-b", newline, and an empty list gives an empty string.
                res += "-"+item+"\n";
            }

            return res;
        }
    }
}
