/*
 * Builds the left navigation drawer with three groups (servers, rooms, private chats), keeps each
 * group sorted by name as entries arrive, and lets the user swipe a server, room or private entry
 * away to leave or close it through the activity's service. The constructor sets up the adapter
 * before it attaches the swipe listener to the list. canDismiss locks the adapter whenever it
 * accepts a swipe, and onDismiss or cancel unlock it, so every accepted swipe has to end in one of
 * those two callbacks.
 */
package com.jalreno.drawers;

import android.widget.ListView;

import com.google.android.apps.dashclock.ui.SwipeDismissListViewTouchListener;
import com.util.gui.common.ChildItem;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerGrupo;
import com.util.gui.drawer.DrawerItem;
import com.util.gui.drawer.ExpandableDrawer;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.drawers.items.BuscarSalaItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DrawerIzquierda implements SwipeDismissListViewTouchListener.DismissCallbacks {
    public ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst;
    public AdapterDrawerIzquierda adapter;
    public MainActivity c;

    public SwipeDismissListViewTouchListener listener;

    public DrawerIzquierda(ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst, MainActivity c) {
        this.lst = lst;
        this.c = c;
        // The adapter is built and set on the list before the swipe listener is created around
        // that list.
        generarOpciones();
        listener = new SwipeDismissListViewTouchListener(lst, this);
        lst.setOnTouchListener(listener);
        // The scroll listener comes from the swipe listener itself, so swiping is paused while the
        // list scrolls.
        lst.setOnScrollListener(listener.makeScrollListener());
    }

    public void generarOpciones() {
        List<DrawerGrupo<ChildItem>> items = new ArrayList<DrawerGrupo<ChildItem>>();

        // Groups are later looked up by AdapterDrawerIzquierda's GRUPO_ constants, so the order of
        // these three adds has to agree with those indices.
        items.add(new DrawerGrupo(c.getString(R.string.servidores)));
        items.add(new DrawerGrupo(c.getString(R.string.salas)));
        items.add(new DrawerGrupo(c.getString(R.string.privados)));
        // The search-room entry goes into the servers group before any server exists, so that
        // group is never empty.
        items.get(AdapterDrawerIzquierda.GRUPO_SERVIDORES).add(new BuscarSalaItem(c));

        adapter = new AdapterDrawerIzquierda(items, c);

        lst.setAdapter(adapter);
        // Every group is expanded so its children show without a tap on the header.
        lst.expandAll();
    }

    public void addServidor(Server s) {
        adapter.addServidor(s);
        // The whole servers group is re-sorted after each insertion, case-insensitively, so
        // "alpha" lands before "Beta".
        adapter.ordenarGroup(AdapterDrawerIzquierda.GRUPO_SERVIDORES,
                new Comparator<ChildItem>() {
                    @Override
                    public int compare(ChildItem a, ChildItem b) {
                        return a.getNombre().compareToIgnoreCase(b.getNombre());
                    }
                }
        );
        // The list is refreshed only after both the insert and the sort, so it redraws once in
        // final order.
        adapter.refrescar();
    }

    public void addSala(Sala s) {
        adapter.addSala(s);
        adapter.ordenarGroup(AdapterDrawerIzquierda.GRUPO_SALAS,
                new Comparator<ChildItem>() {
                    @Override
                    public int compare(ChildItem a, ChildItem b) {
                        return a.getNombre().compareToIgnoreCase(b.getNombre());
                    }
                }
        );
        adapter.refrescar();
    }

    public void addPrivado(Privado p) {
        adapter.addPrivado(p);
        adapter.ordenarGroup(AdapterDrawerIzquierda.GRUPO_PRIVADOS,
                new Comparator<ChildItem>() {
                    @Override
                    public int compare(ChildItem a, ChildItem b) {
                        return a.getNombre().compareToIgnoreCase(b.getNombre());
                    }
                }
        );
        adapter.refrescar();
    }

    @Override
    public boolean canDismiss(int position, Object item) {
        // Only rooms, servers and private chats can be swiped; the search entry and anything else
        // is refused, and no lock is taken.
        boolean dismissable = false;
        if(item instanceof Sala || item instanceof Server || item instanceof Privado) {
            dismissable = true;
        }
        if(dismissable) {
            // The lock is held while the swipe animates and is released in onDismiss or cancel.
            adapter.lock();
        }
        return dismissable;
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        // Positions arrive highest first, so removing one entry does not shift the positions still
        // to be read.
        for (int position: reverseSortedPositions) {
            // The item is read from the list before it is removed, because the service call needs
            // the object.
            Object obj = listView.getItemAtPosition(position);

            if(obj instanceof Sala) {
                c.getService().salirSala((Sala)obj);
            } else if(obj instanceof Server) {
                c.getService().salirServer((Server)obj);
            } else if(obj instanceof Privado) {
                c.getService().cerrarPrivado((Privado)obj,false,true);
            }
            // The cast holds because canDismiss only accepted these three kinds of entry.
            adapter.remove((ChildItem)obj);
        }
        // The lock is released only after all removals, and then the list is redrawn once.
        adapter.unLock();
        adapter.refrescar();
    }

    @Override
    public void cancel() {
        // A swipe that was abandoned still has to release the lock taken in canDismiss.
        adapter.unLock();
    }
}
