/*
 * Fills the right drawer with the users of one room, split into op, man, woman and other groups
 * indexed by the GRUPO_ constants. The sala field must be set before rows are drawn or clicked,
 * because rendering, clicks and popups all read sala.chat. Adding and removing pick the group from
 * the op flag first and gender second, and onCambioNick sends a renamed user back through that
 * same choice.
 */
package com.jalreno.drawers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.MultiHolder;
import com.util.gui.annotations.OnClickItem;
import com.util.gui.annotations.OnLongClickItem;
import com.util.gui.common.MultiHolderList;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerGrupo;
import com.util.gui.drawer.DrawerItem;
import com.util.gui.drawer.ExpandableDrawer;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.helper.GUIHelper;
import com.jalreno.helper.PrefHelper;
import com.jalreno.popups.UsuarioPopup;

import java.util.List;

public class AdapterDrawerUsuarios extends DrawerAdapter<MainActivity, Usuario> {

	public Sala sala;

	public static final int GRUPO_OP = 0;
	public static final int GRUPO_HOMBRE = 1;
	public static final int GRUPO_MUJER = 2;
	public static final int GRUPO_OTROS = 3;

	@MultiHolder(ref = Usuario.class)
	public static class HolderUsuario extends MultiHolderList {
		@Holder(id = R.id.txt)
		public TextView txt;

		@Holder(id = R.id.img)
		public ImageView img;
	}

	private ImageTagFactory imageTagFactory;

	public AdapterDrawerUsuarios(List<DrawerGrupo<Usuario>> grupos, MainActivity c) {
		super(grupos, c);
		imageTagFactory = ImageTagFactory.newInstance(c, R.drawable.op);
	}

	@AdapterView(holder = HolderUsuario.class)
	public void rellenarVistaItem(Usuario i, HolderUsuario h, int groupPos, int pos, boolean isLast) {
		// The distance is shown only for pro users with a profile and a nonzero longitude, and
		// never for the room's own nick.
		if (i.isPro() && i.perfil != null && !i.getNombre().equals(sala.chat.getNick()) && i.perfil.longitud!=0){
			h.txt.setText(i.getNick() + " " + GUIHelper.distance(PrefHelper.latitud, PrefHelper.longitud, i.perfil.latitud, i.perfil.longitud, 'K'));
		}else{
			h.txt.setText(i.getNick());
		}

		// The icon follows the group the row is drawn in, not the user. Others get a person icon,
		// and op rows (group 0) get the op drawable. Men and women first go through
		// sala.chat.userHost, then get a loaded thumbnail or a gendered fallback.
		if (groupPos == GRUPO_OTROS) { //OTROS
			h.img.setImageResource(R.drawable.ic_action_person);
		} else if (groupPos == GRUPO_HOMBRE) { //HOMBRE
			sala.chat.userHost(i);
			if (i.perfil != null && !TextUtils.isEmpty(i.perfil.fotoMini)) {
				ImageTag tag = imageTagFactory.build(i.perfil.fotoMini, c);
				h.img.setTag(tag);
				c.imageManager.getLoader().load(h.img);
			} else {
				h.img.setImageResource(R.drawable.hombre);
			}
		} else if (groupPos == GRUPO_MUJER) { //MUJER
			sala.chat.userHost(i);
			if (i.perfil != null && !TextUtils.isEmpty(i.perfil.fotoMini)) {
				ImageTag tag = imageTagFactory.build(i.perfil.fotoMini, c);
				h.img.setTag(tag);
				c.imageManager.getLoader().load(h.img);
			} else {
				h.img.setImageResource(R.drawable.mujer);
			}
		} else {
			h.img.setImageResource(R.drawable.op);
		}
		
		
		
		// Color precedence: ignored users first, then our own nick, then users with a private chat
		// in this room, and white for everyone else.
		if (Ignorar.isIgnorado(i)) {
			h.txt.setTextColor(c.getResources().getColor(R.color.expulsado));
		} else if (i.getNombre().equals(sala.chat.getNick())) {
			h.txt.setTextColor(c.getResources().getColor(R.color.cambioNick));
		} else if (c.getService().hasPrivado(i, sala.chat)) {
			h.txt.setTextColor(c.getResources().getColor(R.color.join));
		} else {
			h.txt.setTextColor(c.getResources().getColor(R.color.blanco));
		}

	}

	public void addUsuario(Usuario u) {
		addUsuario(u, u.op);
	}

	/**
	 * An op user goes only to the op group whatever the gender; an op woman never appears under
	 * women.
	 */
	public void addUsuario(Usuario u, boolean op) {
		if (op) {
			grupos.get(GRUPO_OP).add(u);
		} else {
			if (u.isHombre()) {
				grupos.get(GRUPO_HOMBRE).add(u);
			} else if (u.isMujer()) {
				grupos.get(GRUPO_MUJER).add(u);
			} else {
				grupos.get(GRUPO_OTROS).add(u);
			}
		}
	}

	public void removeUsuario(Usuario u) {
		removeUsuario(u, u.op);
	}

	/**
	 * Only the one group chosen by op and gender is searched, so op must match the flag used when
	 * the user was added, or the entry stays where it was.
	 */
	public void removeUsuario(Usuario u, boolean op) {
		if (op) {
			grupos.get(GRUPO_OP).getItems().remove(u);
		} else {
			if (u.isHombre()) {
				grupos.get(GRUPO_HOMBRE).getItems().remove(u);
			} else if (u.isMujer()) {
				grupos.get(GRUPO_MUJER).getItems().remove(u);
			} else {
				grupos.get(GRUPO_OTROS).getItems().remove(u);
			}
		}
	}

	/**
	 * Finds the user already carrying the new name, takes it out of whichever group holds it, and
	 * re-adds it by its current op flag and gender. Returns false when no user has that name.
	 */
	public boolean onCambioNick(String viejo, String nuevo) {
		Usuario u = removeUsuario(nuevo);
		if (u != null) {
			addUsuario(u);
			return true;
		}
		return false;
	}

	/**
	 * Removes the first match across groups in list order; returning right after remove means the
	 * loop never iterates the changed list.
	 */
	private Usuario removeUsuario(String nick) {
		for (DrawerGrupo<Usuario> g : grupos) {
			for (Usuario us : g.getItems()) {
				if (us.getNombre().equals(nick)) {
					g.getItems().remove(us);
					return us;
				}
			}
		}
		return null;
	}

	/**
	 * When the right pane is a drawer it is closed first. The private chat with this user in the
	 * room is then opened, and the rows are redrawn so the hasPrivado color is evaluated again.
	 */
	@OnClickItem
	public boolean onClick(ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst, Usuario u) {
		if (c.drawerRight.isDrawer())
			c.mDrawerLayout.closeDrawer(c.drawerRight.layout);
		c.showPrivado(u.getNombre(), sala.chat);
		refrescar();
		return true;
	}

	@OnLongClickItem
	public boolean onLong(ExpandableDrawer<DrawerAdapter<MainActivity, DrawerItem>> lst, Usuario u, View v) {
		new UsuarioPopup(c, v, u, sala, this).show();
		return true;
	}

}
