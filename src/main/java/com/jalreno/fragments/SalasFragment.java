/*
 * Hosts one tab per joined chat room in a ViewPager with a tab strip, plus a shared input row that
 * sends text to the room on the current page. onLoad fills the pager from the bound service's
 * rooms. Page changes mark messages read, show the room's users in the right drawer and show the
 * change-topic item only when the user is an operator of that room. The menu passes photo, image,
 * location, topic, leave and user-list actions to the hosting activity. An expandable search
 * action filters the activity's room list while it is expanded.
 */
package com.jalreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.google.ads.AdView;
import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.dialogos.CambiarTopic;
import com.jalreno.helper.SmileHelper;
import com.jalreno.listas.ImageAdapter;
import com.jalreno.pagers.SalasPager;

@Fragments(layout = R.layout.mensajes)
public class SalasFragment extends BaseFragment<MainActivity> implements ViewPager.OnPageChangeListener,
		SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener
{
	/**
	 * Set in onCreateOptionsMenu; updateSetTopic does nothing while this is null.
	 */
	private MenuItem menuTopic;
	/**
	 * True only while the search action is expanded; it gates filtering in onQueryTextChange.
	 */
	private boolean searchVisible;

	private AdView adView;

	/**
	 * Created once in onLoad and kept across reloads.
	 */
	public SalasPager salas;

	@Holder(id = R.id.indicator)
	public PagerSlidingTabStrip indicator;

	@Holder(id = R.id.pager)
	public ViewPager mViewPager;

	@Holder(id = R.id.txtEnviar)
	private EditText txtEnviar;

	@Holder(id = R.id.btnIzquierda)
	private ImageButton btnIzquierda;

	@Holder(id = R.id.lytEmo)
	private LinearLayout lytEmo;

	@Holder(id = R.id.gridEmo)
	private GridView gridEmo;

	private ImageAdapter adapterEmo;

	/**
	 * Pending room that onLoad applies through seleccionar.
	 */
	private Sala selected;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public static SalasFragment instanciar(Context context)
	{
		return (SalasFragment) instantiate(context, SalasFragment.class.getName());
	}

	public void setSelected(Sala selected)
	{
		this.selected = selected;
	}

	@Override
	public void onLoad(View v, Bundle savedInstanceState)
	{
		if (salas == null)
		{
			salas = new SalasPager(getChildFragmentManager());
		}

		// Rooms are copied in only while the activity is bound to its service.
		if (getC().isBinded())
		{
			for (Sala s : getC().getService().getSalas())
			{
				salas.add(s);
			}
		}

		salas.notifyDataSetChanged();
		mViewPager.setAdapter(salas);

		indicator.setOnPageChangeListener(this);
		indicator.setViewPager(mViewPager);

		// Runs after setAdapter so getPosition resolves against the filled adapter; with a null
		// selection it still hides the topic item.
		seleccionar(selected);
		txtEnviar.clearFocus();

		adapterEmo = new ImageAdapter(getC());
		gridEmo.setAdapter(adapterEmo);
		gridEmo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Appends the tapped emoticon's id and re-renders the whole text with SmileHelper,
				// then puts the caret at the end.
				String t = txtEnviar.getText().toString() + adapterEmo.getItem(pos).id;
				txtEnviar.setText(SmileHelper.getSmiledText(getC(), t));
				txtEnviar.setSelection(txtEnviar.getText().toString().length());
			}
		});
	}

	public void seleccionar(Sala s)
	{
		if (s != null)
		{
			mViewPager.setCurrentItem(salas.getPosition(s));
		}
		// The topic item follows the operator status of the selected room and is hidden when no
		// room is given.
		updateSetTopic(s != null && s.soyOp());
	}

	@OnClick(id = R.id.btnIzquierda)
	public void onClickEmo()
	{
		if (lytEmo.getVisibility() == View.VISIBLE)
		{
			lytEmo.setVisibility(View.GONE);
			btnIzquierda.setImageResource(R.drawable.smiley);
		}
		else
		{
			lytEmo.setVisibility(View.VISIBLE);
			btnIzquierda.setImageResource(R.drawable.ic_action_expand);
		}
		// Scrolls to the last message after the emoji panel toggles; lists without an adapter or
		// empty are skipped so the index is never -1.
		final SalaFragment f = getCurrentFragment();
		if (f != null && f.lstMsg.getAdapter() != null && f.lstMsg.getAdapter().getCount() > 0)
		{
			f.lstMsg.post(new Runnable()
			{
				@Override
				public void run()
				{
					f.lstMsg.smoothScrollToPosition(f.lstMsg.getAdapter().getCount() - 1);
				}
			});
		}
	}

	@OnClick(id = R.id.btnEnviar)
	public void onClick()
	{
		// Sends on the room at the current index; unlike the private-conversation screen, no send
		// counter is kept here.
		Sala sala = (Sala) salas.lista.get(mViewPager.getCurrentItem());
		sala.enviarMensaje(getC(), txtEnviar.getText().toString());
		txtEnviar.setText("");
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int pos)
	{
		Sala s = (Sala) salas.lista.get(pos);
		// Selecting a room marks its messages read, updates the badge and shows its users in the
		// right drawer; its "entering" row stays until the users arrive.
		s.mensajes.marcarLeidos();
		indicator.refreshBadgers();
		if (s != null)
		{
			getC().drawerRight.showUsuariosSala(s);
		}

		// Each page switch re-evaluates the topic item for the newly shown room.
		updateSetTopic(s != null && s.soyOp());
	}

	public Sala getCurrent()
	{
		// Null when the pager is not built, holds no rooms, the ViewPager is not bound, or no page
		// is current.
		return salas != null && salas.lista.size() > 0 && mViewPager != null
				&& mViewPager.getCurrentItem() > -1 ? (Sala) salas.lista.get(mViewPager.getCurrentItem())
				: null;
	}

	public SalaFragment getCurrentFragment()
	{
		// Null when there are no rooms; onClickEmo uses it to reach the visible room's list.
		return salas.lista.size() > 0 ? (SalaFragment) salas.getFragment(mViewPager
				.getCurrentItem()) : null;
	}

	public boolean remove(Sala s)
	{
		// getCount is checked first so no comparison happens on an empty pager; the result is
		// captured before removal, while s is still listed.
		boolean seleccionar = salas.getCount() > 0 && getCurrent() == s;
		salas.remove(mViewPager, s);
		salas.notifyDataSetChanged();
		if (seleccionar)
		{
			// Only removing the on-screen room sends the pager back to page 0; the tab strip is
			// then rebuilt and synced to the ViewPager's page.
			mViewPager.setCurrentItem(0);
		}
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(mViewPager.getCurrentItem());
		// True once no rooms remain.
		return salas.getCount() == 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.salas, menu);

		// Stored so updateSetTopic can act; its visibility is set again in onPrepareOptionsMenu.
		menuTopic = menu.findItem(R.id.cambiarTopic);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		if (item != null)
		{
			switch (item.getItemId())
			{
				case R.id.foto:
					if (getCurrent() != null)
					{
						getC().sacarFoto(getCurrent());
					}
					return true;
				case R.id.imagen:
					if (getCurrent() != null)
					{
						getC().enviarImagen(getCurrent());
					}
					return true;
				case R.id.ubicacion:
					if (getCurrent() != null)
					{
						getC().enviarUbicacion(getCurrent());
					}
					return true;
				case R.id.cambiarTopic:
					// Opens the topic dialog only for an operator of the current room; otherwise
					// the selection is consumed with no effect.
					if (getCurrent() != null && getCurrent().soyOp())
					{
						new CambiarTopic(getC(), getCurrent()).show();
					}
					return true;
				case R.id.cerrar:
					if (getCurrent() != null)
					{
						getC().salirSala(getCurrent());
					}
					return true;
				case R.id.mostrarUsuarios:
					// The right drawer opens only when drawerRight reports drawer mode; the item
					// is consumed either way.
					if (getC().drawerRight.isDrawer())
					{
						getC().mDrawerLayout.openDrawer(getC().drawerRight.layout);
					}
					return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (getCurrent() != null)
		{
			updateSetTopic(getCurrent().soyOp());
		}
		// The leave item is hidden when no room is open.
		menu.findItem(R.id.cerrar).setVisible(getCurrent() != null);
		super.onPrepareOptionsMenu(menu);
	}

	public void updateSetTopic(boolean op)
	{
		if (menuTopic != null)
		{
			menuTopic.setVisible(op);
		}
	}

	@Override
	public boolean onQueryTextChange(String txt)
	{
		if (searchVisible)
		{
			// Non-empty text filters salasAdapter and cleared text restores the full list; text
			// that arrives while search is collapsed is ignored but still reported as handled.
			if (txt.length() > 0)
			{
				getC().salasAdapter.filtrar(txt);
			}
			else
			{
				getC().salasAdapter.cancelarFiltro();
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returning false leaves submit handling to the SearchView.
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		// Collapsing always drops the filter, so the list is full again when search is reopened.
		searchVisible = false;
		getC().salasAdapter.cancelarFiltro();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		// Enables filtering; returning true lets the action expand.
		searchVisible = true;
		return true;
	}
}
