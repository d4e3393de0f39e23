/*
 * Runs the right-hand panel, where one ExpandableDrawer shows either of two adapters. One is an
 * options list for the room list (minimum users, topic and server toggles, sort key and
 * direction); the other lists the users of one room. Option changes write to MainActivity's
 * salasAdapter and refresh it, while onJoin and onExit keep the user list in step with the room
 * being shown. Swiping a user away is allowed only when we are op in that room: it locks the users
 * adapter until the swipe ends, then opens an Expulsar dialog.
 */
package com.jalreno.drawers;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.apps.dashclock.ui.SwipeDismissListViewTouchListener;
import com.util.gui.annotations.Holder;
import com.util.gui.common.HolderList;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerGrupo;
import com.util.gui.drawer.DrawerItem;
import com.util.gui.drawer.DrawerItemCheck;
import com.util.gui.drawer.DrawerItemNumText;
import com.util.gui.drawer.DrawerItemRadio;
import com.util.gui.drawer.ExpandableDrawer;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.dialogos.Expulsar;
import com.jalreno.drawers.comparadores.salas.SalaComparadorNombre;
import com.jalreno.drawers.comparadores.salas.SalaComparadorUsuarios;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DrawerDerecha implements SwipeDismissListViewTouchListener.DismissCallbacks {

	public MainActivity c;
	public View layout;
	public ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst;
	public AdapterDrawerUsuarios adapterUsuarios;
	public DrawerAdapter<MainActivity, DrawerItem> adapterListaSalas;
	public SwipeDismissListViewTouchListener listener;
	private TituloHolder titulo;

	public static class TituloHolder extends HolderList {

		@Holder(id = R.id.txtTitulo)
		public TextView txtTitulo;

	}

	public DrawerDerecha(View v, ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst, MainActivity c) {
		this.lst = lst;
		this.c = c;
		titulo = new TituloHolder();
		titulo.layout = v;
		titulo.onCreated(v);
		layout = (View) lst.getParent();

		// Both adapters must exist before the swipe listener is attached, because canDismiss reads
		// adapterUsuarios.
		generarOpciones();
		generarUsuarios();

		listener = new SwipeDismissListViewTouchListener(lst, this);
		lst.setOnTouchListener(listener);
		lst.setOnScrollListener(listener.makeScrollListener());
	}
	
	public void generarOpciones() {
		List<DrawerGrupo<DrawerItem>> items = new ArrayList<DrawerGrupo<DrawerItem>>();

		DrawerGrupo<DrawerItem> g = new DrawerGrupo<DrawerItem>(c.getString(R.string.minimo));
		g.add(new DrawerItemNumText("MINUSERS", 10, c, null));
		items.add(g);

		g = new DrawerGrupo<DrawerItem>(c.getString(R.string.acciones));
		g.add(new DrawerItemCheck(c.getString(R.string.topics), true, c, new DrawerItemCheck.OnCheckListener() {

			@Override
			public void onCheckChange(boolean v) {
				cambiarTopics(v);
			}
		}));
		g.add(new DrawerItemCheck(c.getString(R.string.mostrarServidor), true, c, new DrawerItemCheck.OnCheckListener() {

			@Override
			public void onCheckChange(boolean v) {
				cambiarMostrarServidor(v);
			}
		}));
		items.add(g);

		g = new DrawerGrupo<DrawerItem>(c.getString(R.string.ordenacion));
		List<RadioButton> radios = new ArrayList<RadioButton>();
		radios.add(getRadio(0, c.getString(R.string.ordenNombre)));
		radios.add(getRadio(1, c.getString(R.string.ordenUsuarios)));
		// Radio tags hold the index set by getRadio: tag 0 sorts rooms by name and any other tag
		// by user count, after which the room list is refreshed.
		g.add(new DrawerItemRadio("orden", radios, 1, c, new DrawerItemRadio.OnCheckListener() {

			@Override
			public void onCheckChange(RadioButton r) {
				if ((int) r.getTag() == 0) {
					c.salasAdapter.sort(new SalaComparadorNombre());
				} else {
					c.salasAdapter.sort(new SalaComparadorUsuarios());
				}
				c.salasAdapter.refrescar();
			}
		}));
		items.add(g);

		g = new DrawerGrupo<DrawerItem>(c.getString(R.string.ascDesc));
		List<RadioButton> radiosAscDesc = new ArrayList<RadioButton>();
		radiosAscDesc.add(getRadio(0, c.getString(R.string.asc)));
		radiosAscDesc.add(getRadio(1, c.getString(R.string.desc)));
		g.add(new DrawerItemRadio("ascDesc", radiosAscDesc, 1, c, new DrawerItemRadio.OnCheckListener() {

			@Override
			public void onCheckChange(RadioButton r) {
				if ((int) r.getTag() == 0) {
					c.salasAdapter.sort(true);
				} else {
					c.salasAdapter.sort(false);
				}
				c.salasAdapter.refrescar();
			}
		}));
		items.add(g);

		// The options have their own adapter, so showListaSalas can switch back to it without
		// rebuilding.
		adapterListaSalas = new DrawerAdapter<MainActivity, DrawerItem>(items, c);
	}

	private RadioButton getRadio(int id, String nombre) {
		RadioButton radio = new RadioButton(c);
		radio.setTag(id);
		radio.setText(nombre);
		radio.setTextColor(c.getResources().getColor(R.color.blanco));
		return radio;
	}

	public void generarUsuarios() {
		List<DrawerGrupo<Usuario>> items = new ArrayList<DrawerGrupo<Usuario>>();
		// Groups are added in the order op, man, woman, others, so their indexes match
		// AdapterDrawerUsuarios' GRUPO_ constants 0 to 3.
		items.add(new DrawerGrupo<Usuario>(c.getString(R.string.op)));
		items.add(new DrawerGrupo<Usuario>(c.getString(R.string.hombre)));
		items.add(new DrawerGrupo<Usuario>(c.getString(R.string.mujer)));
		items.add(new DrawerGrupo<Usuario>(c.getString(R.string.otros)));

		adapterUsuarios = new AdapterDrawerUsuarios(items, c);
	}

	public void showListaSalas() {
		// The swap happens only when another adapter is showing, which skips a needless setAdapter
		// and expandAll.
		if (lst.getAdapterDrawer() != adapterListaSalas) {
			titulo.txtTitulo.setText(c.getString(R.string.listaSalas));
			lst.setAdapter(adapterListaSalas);
			lst.expandAll();
		}
	}

	public void cambiarTopics(boolean v) {
		c.salasAdapter.mostrarTopics = v;
		c.salasAdapter.refrescar();
	}

	public void cambiarMostrarServidor(boolean v) {
		c.salasAdapter.mostrarServidor = v;
		c.salasAdapter.refrescar();
	}

	public void showUsuariosSala(Sala s) {
		titulo.txtTitulo.setText(s.getNombre());

		adapterUsuarios.sala = s;
		// The list is rebuilt for each room: it is cleared, filled from usuariosList (a null list
		// leaves every group empty), sorted and refreshed, and only then attached and fully
		// expanded.
		adapterUsuarios.clearItems();
		if (s.usuariosList != null) {
			for (int i = 0; i < s.usuariosList.size(); i++) {
				adapterUsuarios.addUsuario(s.usuariosList.get(i));
			}
		}
		ordenarUsuarios();
		adapterUsuarios.refrescar();
		lst.setAdapter(adapterUsuarios);
		lst.expandAll();
	}

	public void onJoin(Sala s, Usuario u) {
		// Events for any room other than the one shown are ignored; the check compares references,
		// not equality.
		if (s == adapterUsuarios.sala) {
			adapterUsuarios.addUsuario(u);
			ordenarUsuarios();
			adapterUsuarios.refrescar();
		}
	}

	public void onExit(Sala s, Usuario u) {
		if (s == adapterUsuarios.sala) {
			// No re-sort is needed, because removing a user keeps the rest in order.
			adapterUsuarios.removeUsuario(u);
			adapterUsuarios.refrescar();
		}
	}

	private void ordenarUsuarios() {
		adapterUsuarios.ordenarChilds(new Comparator<Usuario>() {

			@Override
			public int compare(Usuario lhs, Usuario rhs) {
				// Within each group users are ordered by name ignoring case, so "ana" sorts before
				// "Bea".
				return lhs.getNombre().compareToIgnoreCase(rhs.getNombre());
			}
		});
	}

	@Override
	public boolean canDismiss(int position, Object item) {
		// Only users can be swiped, and only when we are op in the shown room. The adapter stays
		// locked from here until onDismiss or cancel unlocks it.
		if (item instanceof Usuario && adapterUsuarios.sala.soyOp()) {
			adapterUsuarios.lock();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		adapterUsuarios.unLock();
		// The positions come sorted in descending order, so index 0 is the highest dismissed
		// position, and the user there is the one passed to Expulsar.
		Usuario u = (Usuario) listView.getItemAtPosition(reverseSortedPositions[0]);
		new Expulsar(c, adapterUsuarios.sala, u, adapterUsuarios).show();

	}

	@Override
	public void cancel() {
		adapterUsuarios.unLock();
	}

	public boolean isDrawer() {
		// Whether the right pane is a sliding drawer comes from a boolean resource, so it can
		// differ between screen configurations.
		return c.getResources().getBoolean(R.bool.isDrawer);
	}

}
