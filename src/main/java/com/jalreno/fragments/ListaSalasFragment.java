/*
 * Lists chat rooms from the activity's shared salasAdapter; pulling down asks the service for a
 * fresh room list, and a search field filters that adapter. The empty view changes its text, icon
 * and button with the connection state or after an error. Tapping a room joins it through the
 * service and switches to it. Filtering only happens while the search action view is expanded, and
 * collapsing it clears the filter.
 */
package com.jalreno.fragments;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@Fragments(layout = R.layout.lista_salas)
public class ListaSalasFragment extends BaseFragment<MainActivity> implements PullToRefreshAttacher.OnRefreshListener, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {
    @Holder(id = R.id.listSalas)
    private ListView lstSalas;
    @Holder(id = R.id.ptr_layout)
    private PullToRefreshLayout refresh;
    @Holder(id = R.id.txt_empty)
    private TextView txtVacio;
    @Holder(id = R.id.imgEmpty)
    private ImageView imgEmpty;
    @Holder(id = R.id.btnEmpty)
    private Button btnEmpty;
    @Holder(id = android.R.id.empty)
    private LinearLayout lytEmpty;
    /**
     * Set by the expand and collapse callbacks; it decides whether typed text filters the list.
     */
    private boolean searchVisible;
    /**
     * Kept so its visibility can change later; it stays null until the options menu has been
     * created.
     */
    private MenuItem mnuIrA;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoad(View v, Bundle savedInstanceState) {
        // The empty layout replaces the list whenever the adapter has no rows.
        lstSalas.setEmptyView(lytEmpty);

        // The pull-to-refresh attacher belongs to the activity; this fragment only registers as
        // its listener.
        refresh.setPullToRefreshAttacher(getC().pullRefresh, this);
        lstSalas.setAdapter(getC().salasAdapter);
        lstSalas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Sala s = getC().salasAdapter.getItem(pos);
                getC().getService().joinSala(s);
                // The join request is sent first, then the UI switches to that room.
                getC().showSalas(s);
            }
        });
    }

    public void onError() {
        // The refresh spinner is stopped only if it is running.
        if (getC().pullRefresh.isRefreshing()) getC().pullRefresh.setRefreshComplete();
        txtVacio.setText(R.string.errorSalas);
        imgEmpty.setImageResource(R.drawable.ic_action_error);
        // The error state hides the button, leaving only the error text and icon.
        btnEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshStarted(View view) {
        getC().getService().getListaSalas();
        // After requesting the list, the activity's timeout for the list request is started.
        getC().setListaSalasTimeout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lista_salas, menu);
        mnuIrA = menu.findItem(R.id.irA);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // The expand listener goes through MenuItemCompat so the support-library action view
        // reports expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While the service is unbound, the item keeps whatever visibility it had.
        if (getC().getService() != null) {
            // The item shows only while at least one connection is open, as counted by
            // conectados().
            mnuIrA.setVisible(getC().getService().conectados() != 0);
        }
        super.onPrepareOptionsMenu(menu);
    }

    public void actualizarConectado(boolean conectado) {
        // The menu item may not exist yet, but the pull and empty-view changes still apply.
        if (mnuIrA != null) mnuIrA.setVisible(conectado);
        // Pulling to refresh is disabled while disconnected.
        getC().pullRefresh.setEnabled(conectado);
        if (conectado) {
            txtVacio.setText(R.string.canalesVacioes);
            imgEmpty.setImageResource(R.drawable.ic_action_download);
            btnEmpty.setVisibility(View.GONE);
        } else {
            txtVacio.setText(R.string.canalesVacioesNo);
            imgEmpty.setImageResource(R.drawable.ic_action_flash_off_dark);
            // Only the disconnected state shows the button, and it leads to the server list
            // through onClickEmpty.
            btnEmpty.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(id = R.id.btnEmpty)
    public void onClickEmpty() {
        getC().mostrarListaServers();
    }

    @Override
    public boolean onQueryTextChange(String txt) {
        // Text changes are ignored unless the search view is expanded.
        if (searchVisible) {
            // Clearing the box cancels the filter, so the full room list comes back.
            if (txt.length() > 0) {
                getC().salasAdapter.filtrar(txt);
            } else {
                getC().salasAdapter.cancelarFiltro();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        searchVisible = false;
        // Collapsing always clears the filter, even if no text was typed.
        getC().salasAdapter.cancelarFiltro();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        searchVisible = true;
        return true;
    }
}
