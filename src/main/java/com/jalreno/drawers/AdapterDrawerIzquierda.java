/*
 * Drives the left drawer, an expandable list of three groups: servers, rooms and private chats.
 * Each @MultiHolder class is picked by the item's class, and the rellenarVistaItem overload for
 * that holder fills the row. @OnClickItem overloads open the chosen item in MainActivity, and
 * @OnLongClickItem overloads show a popup that is given this adapter. The add methods reach their
 * group by the GRUPO_ index, so the group list passed to the constructor must hold servers, rooms
 * and privates in that order.
 */
package com.jalreno.drawers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.readystatesoftware.viewbadger.BadgeView;
import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.MultiHolder;
import com.util.gui.annotations.OnClickItem;
import com.util.gui.annotations.OnLongClickItem;
import com.util.gui.common.ChildItem;
import com.util.gui.common.MultiHolderList;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerGrupo;
import com.util.gui.drawer.ExpandableDrawer;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.drawers.items.BuscarSalaItem;
import com.jalreno.helper.GUIHelper;
import com.jalreno.helper.PrefHelper;
import com.jalreno.popups.SalaPopup;
import com.jalreno.popups.ServerPopup;
import com.jalreno.popups.UsuarioPopup;

import java.util.List;

public class AdapterDrawerIzquierda extends DrawerAdapter<MainActivity, ChildItem> {

	public static final int GRUPO_SERVIDORES = 0;
	public static final int GRUPO_SALAS = 1;
	public static final int GRUPO_PRIVADOS = 2;

	private ImageTagFactory imageTagFactory;

	public AdapterDrawerIzquierda(List<DrawerGrupo<ChildItem>> grupos, MainActivity c) {
		super(grupos, c);
		// Thumbnail tags built by this factory use the hombre drawable as their default image.
		imageTagFactory = ImageTagFactory.newInstance(c, R.drawable.hombre);
	}

	@MultiHolder(ref = Server.class)
	public static class HolderServidor extends MultiHolderList {
		@Holder(id = R.id.txt)
		public TextView txt;

		@Holder(id = R.id.img)
		public ImageView img;
	}

	@MultiHolder(ref = Privado.class)
	public static class HolderPrivado extends MultiHolderList {
		@Holder(id = R.id.txt)
		public TextView txt;

		@Holder(id = R.id.img)
		public ImageView img;

		/**
		 * Created lazily by rellenarVistaItem and kept with the holder, so a recycled row reuses
		 * its one badge.
		 */
		public BadgeView badger;
	}

	@MultiHolder(ref = Sala.class)
	public static class HolderSala extends MultiHolderList {
		@Holder(id = R.id.txt)
		public TextView txt;

		@Holder(id = R.id.img)
		public ImageView img;

		public BadgeView badger;
	}

	@AdapterView(holder = HolderServidor.class)
	public void rellenarVistaItem(Server i, HolderServidor h, int groupPos, int pos, boolean isLast) {
		h.txt.setText(i.getNombre());
		h.img.setImageResource(R.drawable.ic_action_cloud);
		// An error outranks the connected state, so a server with an error is colored expulsado
		// even when conectado is set. Otherwise connected servers are white and the rest use
		// nombreMio.
		if (i.error != null) {
			h.txt.setTextColor(c.getResources().getColor(R.color.expulsado));
		} else if (i.conectado) {
			h.txt.setTextColor(c.getResources().getColor(R.color.blanco));
		} else {
			h.txt.setTextColor(c.getResources().getColor(R.color.nombreMio));
		}
	}

	@AdapterView(holder = HolderSala.class)
	public void rellenarVistaItem(Sala i, HolderSala h, int groupPos, int pos, boolean isLast) {
		h.txt.setText(i.getNombre());
		h.img.setImageResource(R.drawable.ic_action_chat_light);
		if (h.badger == null)
			h.badger = new BadgeView(c, h.txt);

		// The badge is shown only while there are unread messages; its text is getMas99() followed
		// by the count, so 5 unread ends in "5". The isShown checks skip show or hide when the
		// badge is already in that state.
		if (i.mensajes.getNoLeidos() > 0) {
			if (!h.badger.isShown()) {
				h.badger.show();
			}
			h.badger.setText(i.mensajes.getMas99() + String.valueOf(i.mensajes.getNoLeidos()));
		} else {
			if (h.badger.isShown()) {
				h.badger.hide();
			}
		}
	}

	@AdapterView(holder = HolderPrivado.class)
	public void rellenarVistaItem(Privado i, HolderPrivado h, int groupPos, int pos, boolean isLast) {
		h.txt.setText(i.getTitle());

		// The GUIHelper.distance result, computed from the stored PrefHelper coordinates with unit
		// 'K', is appended only for pro chats whose profile has a nonzero longitude.
		if (i.isPro() && i.usuario.perfil != null && i.usuario.perfil.longitud != 0) {
			h.txt.setText(i.getTitle() + " "
					+ GUIHelper.distance(PrefHelper.latitud, PrefHelper.longitud, i.usuario.perfil.latitud, i.usuario.perfil.longitud, 'K'));
		} else {
			h.txt.setText(i.getTitle());
		}

		// With a thumbnail URL, the tag is set on the view and the shared loader fills it; without
		// one, the user's own drawable is set directly.
		if (i.usuario.perfil != null && !TextUtils.isEmpty(i.usuario.perfil.fotoMini)) {
			ImageTag tag = imageTagFactory.build(i.usuario.perfil.fotoMini, c);
			h.img.setTag(tag);
			c.imageManager.getLoader().load(h.img);
		} else {
			h.img.setImageResource(i.usuario.getImagen());
		}

		// Same lazy badge and unread handling as for rooms.
		if (h.badger == null)
			h.badger = new BadgeView(c, h.txt);

		if (i.mensajes.getNoLeidos() > 0) {
			if (!h.badger.isShown()) {
				h.badger.show();
			}
			h.badger.setText(i.mensajes.getMas99() + String.valueOf(i.mensajes.getNoLeidos()));
		} else {
			if (h.badger.isShown()) {
				h.badger.hide();
			}
		}
	}

	@OnClickItem
	public boolean onClick(ExpandableDrawer lst, Server s) {
		c.showConsolas(s);
		c.mDrawerLayout.closeDrawers();
		return true;
	}

	@OnClickItem
	public boolean onClick(ExpandableDrawer lst, Sala s) {
		c.showSalas(s);
		c.mDrawerLayout.closeDrawers();
		return true;
	}

	@OnClickItem
	public boolean onClick(ExpandableDrawer lst, Privado p) {
		c.showPrivados(p);
		c.mDrawerLayout.closeDrawers();
		return true;
	}

	/**
	 * Unlike the other item clicks, this one leaves the drawer open.
	 */
	@OnClickItem
	public boolean onClick(ExpandableDrawer lst, BuscarSalaItem p) {
		c.mostrarListaSalas();
		return true;
	}

	/**
	 * Header clicks compare the group position with the GRUPO_ constants, so position 1 opens all
	 * rooms. Any other position does nothing but still returns true.
	 */
	@OnClickItem
	public boolean onClick(ExpandableDrawer lst, DrawerGrupo<ChildItem> g, int pos) {
		if (pos == GRUPO_SALAS) {
			c.mostrarTodasSalas();
		} else if (pos == GRUPO_PRIVADOS) {
			c.mostrarTodosPrivados();
		} else if (pos == GRUPO_SERVIDORES) {
			c.mostrarListaServers();
		}

		return true;
	}

	/**
	 * Long clicks pass the clicked view to the popup as its anchor.
	 */
	@OnLongClickItem
	public boolean onClick(ExpandableDrawer lst, Privado p, View v) {
		new UsuarioPopup(c, v, p, this).show();
		return true;
	}

	@OnLongClickItem
	public boolean onClick(ExpandableDrawer lst, Sala s, View v) {
		new SalaPopup(c, v, s, this).show();
		return true;
	}

	@OnLongClickItem
	public boolean onClick(ExpandableDrawer lst, Server s, View v) {
		new ServerPopup(c, v, s, this).show();
		return true;
	}

	/**
	 * contains relies on Server equality, so a server equal to one already listed is not added
	 * again.
	 */
	public void addServidor(Server s) {
		if (!grupos.get(GRUPO_SERVIDORES).getItems().contains(s))
			grupos.get(GRUPO_SERVIDORES).add(s);
	}

	/**
	 * Servers, rooms and privates already in the group, by equals, are skipped, so a new bind
	 * (onResumir) lists each once.
	 */
	public void addSala(Sala s) {
		DrawerGrupo<ChildItem> g = grupos.get(GRUPO_SALAS);
		if (!g.getItems().contains(s))
			g.add(s);
	}

	public void addPrivado(Privado p) {
		DrawerGrupo<ChildItem> g = grupos.get(GRUPO_PRIVADOS);
		if (!g.getItems().contains(p))
			g.add(p);
	}

}
