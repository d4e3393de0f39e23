package com.util.gui.common;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.AdapterViewGroup;
import com.util.gui.annotations.OnClickItem;
import com.util.gui.annotations.OnLongClickItem;
import com.util.gui.drawer.ExpandableDrawer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>Adaptador para {@link android.widget.ExpandableListView}</h1>
 * Adaptador expandable generico
 * <br>
 * Así queda una coleccion de {@link Grupo}:
 * 
 * <pre>
 * -Grupo (objeto1, id1)
 * -ObjetoHijo 1
 * -ObjetoHijo 2
 * -ObjetoHijo 3
 * 
 * -Grupo (objeto2, id2)
 * -ObjetoHijo 4
 * -ObjetoHijo 5
 * -ObjetoHijo 6
 * </pre>
 * 
 * @param <G>
 *            Clase intermedia tipo {@link Grupo}
 * @param <I>
 *            Clase de {@link Grupo} permitida con el adaptador
 * */
public abstract class AdaptadorExpandable<G extends Grupo<I>, I extends ChildItem, H extends HolderList, Z extends HolderList, C extends Activity>
		extends BaseExpandableListAdapter implements SectionIndexer, IListAdapter {

	protected LayoutInflater inflater;

	/**
	 * Lista de grupos que contienen los hijos
	 * */
	protected List<G> grupos;

	// Cache de metodos para cargar las vistas hijas
	private HashMap<Class<? extends MultiHolderList>, Method> mChild = new HashMap<Class<? extends MultiHolderList>, Method>();

	// Cache de metodos para cargar las vistas grupo
	private HashMap<Class<? extends MultiHolderList>, Method> mGroup = new HashMap<Class<? extends MultiHolderList>, Method>();

	// Cache de metodos para cualquier evento tipo ONCLICK
	private HashMap<Object, Method> mClick = new HashMap<Object, Method>();

	// Cache de metodos para cualquier evento tipo ONLONGCLICK
	private HashMap<Object, Method> mLong = new HashMap<Object, Method>();

	// Ultima posicion mostrada en la lista
	public int lastPosition = 0;

	public boolean manualScroll;

	public ExpandableListView lst;

	protected C c;

	/**
	 * Texto del filtro cargado en el adaptador, si lo hay
	 */
	protected String filtroTxt;

	/**
	 * Filtro por objetos Grupo
	 */
	protected List<G> filtroBack;

	private boolean lock;

	/**
	 * 
	 * @param grupos
	 *            {@link List} de {@link Grupo} a mostrar
	 * @param context
	 *            Actividad a la que se le va asociar el adaptador
	 */
	public AdaptadorExpandable(List<G> grupos, C context) {
		// The list is kept by reference, so outside changes appear after refrescar.
		this.grupos = grupos;
		this.c = context;
		this.inflater = c.getLayoutInflater();

		// getMethods returns only public methods, inherited ones included, so annotated handlers
		// must be public.
		Method[] methods = getClass().getMethods();

		// Each method goes into at most one cache. AdapterView is checked first, then
		// AdapterViewGroup, OnClickItem and OnLongClickItem.
		for (Method m : methods) {
			AdapterView anotacionHijo = m.getAnnotation(AdapterView.class);

			if (anotacionHijo != null) {
				mChild.put(anotacionHijo.holder(), m);
			} else {
				AdapterViewGroup anotacionGrupo = m.getAnnotation(AdapterViewGroup.class);

				if (anotacionGrupo != null) {
					mGroup.put(anotacionGrupo.holder(), m);
				} else {
					OnClickItem click = m.getAnnotation(OnClickItem.class);

					if (click != null) {
						// Handlers need at least two parameters. The key is the second parameter's
						// type, matched exactly against the item class.
						mClick.put(m.getParameterTypes()[1], m); // 1: En el 0 sale la lista
					} else {
						OnLongClickItem longClick = m.getAnnotation(OnLongClickItem.class);

						// Same key rule for long-click handlers. A subclass of the parameter type
						// does not match.
						if (longClick != null)
							mLong.put(m.getParameterTypes()[1], m);
					}
				}
			}
		}
	}

	@Override
	public I getChild(int g, int i) {
		return grupos.get(g).items.get(i);
	}

	@Override
	public long getChildId(int g, int i) {
		// The id is the position within the group, so ids repeat across groups.
		return i;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View layout, ViewGroup parent) {
		I item = grupos.get(groupPosition).items.get(childPosition);
		H holder = null;

		// The view is inflated from the AdapterItem annotation on the item's class, and its holder
		// is stored as the tag.
		if (layout == null)
			try {
				AdapterItem anotacion = item.getClass().getAnnotation(AdapterItem.class);

				if (anotacion == null)
					throw new Exception(item.getClass().getName() + " no tiene la anotacion AdapterItem");

				holder = cargarVistaItem(anotacion.layout(), anotacion.holder(), parent);

				holder.getLayout().setTag(holder);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		else {
			// Every recycled row's tag must be a MultiHolderList, or this cast throws.
			MultiHolderList h = (MultiHolderList) layout.getTag();

			// A recycled row is reused only when its getRef() is the item's exact class. Otherwise
			// a view for this type is inflated.
			if (item.getClass() == h.getRef())
				holder = (H) layout.getTag();
			else
				try {
					AdapterItem anotacion = item.getClass().getAnnotation(AdapterItem.class);

					holder = cargarVistaItem(anotacion.layout(), anotacion.holder(), parent);

					holder.getLayout().setTag(holder);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		}

		// Looked up by the holder's exact class. The method takes item, holder, groupPosition,
		// childPosition and isLastChild.
		Method m = mChild.get(holder.getClass());
		try {
			m.invoke(this, item, holder, groupPosition, childPosition, isLastChild);
		} catch (Exception e) {
			// On failure the positions are logged and the row is still returned.
			Log.e(getClass().getName(), "Item: " + item + " holder: " + holder + " groupP: " + groupPosition
					+ " childP: " + childPosition);
			e.printStackTrace();
		}

		return holder.layout;
	}

	@Override
	public int getChildrenCount(int g) {
		return grupos.get(g).items.size();
	}

	@Override
	public G getGroup(int g) {
		return grupos.get(g);
	}

	@Override
	public int getGroupCount() {
		return grupos.size();
	}

	@Override
	public long getGroupId(int g) {
		return g;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View layout, ViewGroup parent) {
		G item = grupos.get(groupPosition);
		Z holder = null;

		if (layout == null)
			try {
				AdapterItem anotacion = item.getClass().getAnnotation(AdapterItem.class);

				// Groups also use AdapterItem, read from the group object's class.
				holder = cargarVistaGroup(anotacion.layout(), anotacion.holder(), parent);

				holder.getLayout().setTag(holder);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		else {
			MultiHolderList h = (MultiHolderList) layout.getTag();

			if (item.getClass() == h.getRef())
				holder = (Z) layout.getTag();
			else
				try {
					AdapterItem anotacion = item.getClass().getAnnotation(AdapterItem.class);

					holder = cargarVistaGroup(anotacion.layout(), anotacion.holder(), parent);

					holder.getLayout().setTag(holder);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

		}

		Method m = mGroup.get(holder.getClass());
		try {
			// Group view methods take group, holder, groupPosition and isExpanded.
			m.invoke(this, item, holder, groupPosition, isExpanded);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return holder.layout;
	}

	@Override
	public boolean isChildSelectable(int g, int i) {
		return grupos.get(g).items.get(i).isSelectable();
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which change as rows are removed or sorted.
		return false;
	}

	@SuppressWarnings("unchecked")
	private Z cargarVistaGroup(int layout, Class<? extends HolderList> h, ViewGroup parent) throws Exception {
		// Inflating against parent without attaching resolves layout params while leaving
		// attachment to the list.
		View v = inflater.inflate(layout, parent, false);
		Z holder = (Z) h.newInstance();
		// Set before onCreated so the holder already holds its view during that call.
		holder.layout = v;

		holder.onCreated(v);

		return holder;
	}

	@SuppressWarnings("unchecked")
	private H cargarVistaItem(int layout, Class<? extends HolderList> h, ViewGroup parent) throws Exception {
		View v = inflater.inflate(layout, parent, false);
		H holder = (H) h.newInstance();
		holder.layout = v;

		holder.onCreated(v);

		return holder;
	}

	/**
	 * Borra todos los items de los grupos
	 * */
	public void clearItems() {
		// Groups stay and only children go. The adapter is not notified here.
		for (int g = 0; g < grupos.size(); g++)
			grupos.get(g).items.clear();
	}

	public boolean onClickMethod(ExpandableDrawer lista, int g, int i) {
		I item = grupos.get(g).items.get(i);
		// The handler receives lista and item and must return a Boolean. The result is false when
		// no handler exists or it throws.
		Method m = mClick.get(item.getClass());
		if (m != null)
			try {
				return (Boolean) m.invoke(this, lista, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public boolean onClickMethod(ExpandableDrawer lista, int g) {
		G item = grupos.get(g);
		// Shares the click cache, keyed by the group's class. The handler receives lista, group
		// and g.
		Method m = mClick.get(item.getClass());
		if (m != null)
			try {
				return (Boolean) m.invoke(this, lista, item, g);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public boolean onLongClickMethod(ExpandableDrawer lista, ChildItem item, View v) {
		Method m = mLong.get(item.getClass());
		if (m != null)
			try {
				return (Boolean) m.invoke(this, lista, item, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/**
	 * Sustituye un Grupo por otro
	 * */
	public void substituirGrupo(int g, G obj) {
		// Removing then inserting at g keeps every other group at its index. g must be below the
		// size.
		grupos.remove(g);
		grupos.add(g, obj);
	}

	/**
	 * Borra un objeto ChildItem y sirve para despues poder hacer notifyDataSetChanged
	 */
	public boolean remove(I item) {
		// Removes only the first match, from the first group containing it, using equals as
		// List.remove does.
		for (int g = 0; g < grupos.size(); g++)
			if (grupos.get(g).items.remove(item))
				return true;
		return false;
	}

	public void ordenarChilds(Comparator<I> comparador) {
		// Sorts each group's children in place. Group order is unchanged.
		for (int g = 0; g < grupos.size(); g++) {
			List<I> items = grupos.get(g).items;
			Collections.sort(items, comparador);
		}
	}

	public void ordenarGroup(int group, Comparator<I> comparador) {
		List<I> items = grupos.get(group).items;
		Collections.sort(items, comparador);
	}

	/**
	 * 
	 * @param index
	 *            Index en el que se encuentra en la lista (Cuenta tanto los grupos como los hijos)
	 * */
	public Object getByIndex(int index) {
		// Groups and children are counted in one sequence. With groups A (2 children) and B, 0 is
		// A, 1 and 2 are A's children, and 3 is B. Returns null for a negative index or one past
		// the end.
		int i = 0;

		for (G grupo : grupos) {
			if (i == index)
				return grupo;
			for (I item : grupo.items) {
				i++;
				if (i == index)
					return item;
			}
			// El siguiente grupo ocupa la posicion posterior al ultimo hijo
			i++;
		}
		return null;
	}

	@Override
	public void refrescar() {
		if (!lock)
			notifyDataSetChanged();
	}

	@Override
	public void lock() {
		lock = true;
	}

	@Override
	public void unLock() {
		lock = false;
	}

	@Override
	public boolean isLocked() {
		return lock;
	}

	@Override
	public Object[] getSections() {
		// Same flat sequence as getByIndex: each group followed by its children.
		List<Object> items = new ArrayList<Object>();

		for (G g : grupos) {
			items.add(g);

			for (I item : g.items) {
				items.add(item);
			}
		}

		return items.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections and positions map one to one. lastPosition stores two less, so section 5 stores
		// 3, and sections 0 or 1 store a negative value.
		lastPosition = sectionIndex - 2;
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Same rule: position 10 stores 8.
		lastPosition = position - 2; 
		return position;
	}
}
