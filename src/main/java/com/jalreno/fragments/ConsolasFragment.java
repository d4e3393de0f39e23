/*
 * Hosts a tabbed pager with one console page per server that has a chat, plus a text box that
 * sends commands to the server on the current page. onLoad fills the pager from the service's
 * chats when the activity is bound, links the pager to the tab strip and jumps to the server given
 * through setSelected. While the fragment is shown, the right drawer is locked closed, or hidden
 * when it is a fixed pane, and onDetach undoes this. remove drops a page and reports whether any
 * pages are left.
 */
package com.jalreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import com.astuetz.PagerSlidingTabStrip;
import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Server;
import com.jalreno.chat.Chat;
import com.jalreno.pagers.ConsolasPager;

@Fragments(layout = R.layout.consolas)
public class ConsolasFragment extends BaseFragment<MainActivity> implements ViewPager.OnPageChangeListener {
    @Holder(id = R.id.pager)
    public ViewPager mViewPager;
    @Holder(id = R.id.indicator)
    public PagerSlidingTabStrip indicator;
    public ConsolasPager consolas;
    @Holder(id = R.id.txtEnviar)
    private EditText txtEnviar;
    private Server selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static ConsolasFragment instanciar(Context c) {
        return (ConsolasFragment) instantiate(c, ConsolasFragment.class.getName());
    }

    public void setSelected(Server selected) {
        this.selected = selected;
    }

    @Override
    public void onLoad(View v, Bundle savedInstanceState) {
        // The pager adapter is created once per fragment instance and reused when the view is
        // rebuilt.
        if (consolas == null) {
            consolas = new ConsolasPager(getChildFragmentManager());
        }
        // Chats are read only while the activity is bound to the service; otherwise the pager
        // keeps whatever it already held.
        if(getC().isBinded()) {
            for (Chat c : getC().getService().getChats()) {
                consolas.add(c.getServidor());
            }
        }
        consolas.notifyDataSetChanged();

        // The pager must have its adapter before setViewPager, because PagerSlidingTabStrip
        // requires one.
        mViewPager.setAdapter(consolas);
        // The tab strip takes over the pager's page-change events and forwards them to the
        // listener set here.
        indicator.setOnPageChangeListener(this);
        indicator.setViewPager(mViewPager);


        // A server given through setSelected before loading is selected now; a null server leaves
        // the pager on its current page.
        seleccionar(selected);

        // drawerRight is either a real drawer, which is locked closed, or a fixed pane, which is
        // hidden.
        if(getC().drawerRight.isDrawer()) {
            getC().mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, getC().drawerRight.layout);
        } else {
            getC().drawerRight.layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This reverses what onLoad did, so the right drawer is usable again once this screen is
        // gone.
        if(getC().drawerRight.isDrawer()) {
            getC().mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, getC().drawerRight.layout);
        } else {
            getC().drawerRight.layout.setVisibility(View.VISIBLE);
        }
    }

    public void seleccionar(Server p) {
        if (p != null) {
            mViewPager.setCurrentItem(consolas.getPosition(p));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        Server server = (Server) consolas.lista.get(pos);
    }

    public Server getCurrent() {
        // This assumes at least one page exists, because it indexes the list with the pager's
        // current item.
        return (Server) consolas.lista.get(mViewPager.getCurrentItem());
    }

    public boolean remove(Server s) {
        boolean vacio = true;

        boolean seleccionar = false;
        // The current server is compared by identity, so only the very same Server object counts
        // as current.
        if (getCurrent() == s) {
            seleccionar = true;
        }
        consolas.remove(mViewPager, s);
        consolas.notifyDataSetChanged();
        if (seleccionar) {
            // If the removed page was showing, the pager falls back to the first page.
            mViewPager.setCurrentItem(0);
        }
        indicator.notifyDataSetChanged();
        // The tab strip is rebuilt and then aligned with the pager's page.
        indicator.setCurrentItem(mViewPager.getCurrentItem());

        // Returns true once no pages remain, for example after removing the only console.
        if (consolas.getCount() != 0) vacio = false;

        return vacio;
    }

    @OnClick(id = R.id.btnEnviar)
    public void onClick() {
        // The command goes to the server of the visible page, and the box is cleared afterwards.
        Server server = (Server) consolas.lista.get(mViewPager.getCurrentItem());
        getC().getService().enviarComando(server,txtEnviar.getText().toString());
        txtEnviar.setText("");
    }
}
