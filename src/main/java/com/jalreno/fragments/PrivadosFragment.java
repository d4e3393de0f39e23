/*
 * Hosts one tab per private conversation in a ViewPager with a tab strip, plus a shared input row
 * that sends text to whichever conversation page is current. onLoad builds the pager from the
 * service's conversations. Page changes mark messages read and keep the ignore and profile menu
 * items in step with that conversation. The options menu passes photo, image, location, close,
 * ignore and profile actions for the current conversation to the hosting activity. A send counter
 * makes the activity post an extra MensajePubli entry into the conversation at intervals.
 */
package com.jalreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.OnClick;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Privado;
import com.jalreno.bean.mensajes.MensajePubli;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.helper.SmileHelper;
import com.jalreno.listas.ImageAdapter;
import com.jalreno.pagers.PrivadosPager;

@Fragments(layout = R.layout.mensajes)
public class PrivadosFragment extends BaseFragment<MainActivity> implements ViewPager.OnPageChangeListener
{
	/**
	 * Threshold for mensajesPubli; onClick injects a MensajePubli only once the counter exceeds
	 * this value.
	 */
	public static final int MENSAJES_PUBLI_MAX = 20;

	/**
	 * Kept from onCreateOptionsMenu so refreshIgnorar can toggle these items later; both stay null
	 * until the menu is built.
	 */
	private MenuItem menuIgnorar;
	private MenuItem menuDesIgnorar;

	/**
	 * Created once in onLoad and reused on later loads, so conversations added earlier stay in the
	 * pager.
	 */
	public PrivadosPager privados;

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
	 * One send counter shared by all conversation pages, not kept per conversation.
	 */
	public int mensajesPubli;

	/**
	 * Pending selection that onLoad applies through seleccionar; null leaves the pager on its
	 * default page.
	 */
	private Privado selected;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Creates the fragment by class name with no arguments.
	 */
	public static PrivadosFragment instanciar(Context context)
	{
		return (PrivadosFragment) instantiate(context,
				PrivadosFragment.class.getName());
	}

	public void setSelected(Privado selected)
	{
		this.selected = selected;
	}

	@Override
	public void onLoad(View v, Bundle savedInstanceState)
	{
		if (privados == null)
		{
			privados = new PrivadosPager(getChildFragmentManager());
		}

		// Conversations are copied in only while the activity is bound to its service; otherwise
		// the pager shows whatever it already held.
		if (getC().isBinded())
		{
			for (Privado p : getC().getService().getPrivados())
			{
				privados.add(p);
			}
		}

		privados.notifyDataSetChanged();
		mViewPager.setAdapter(privados);

		indicator.setOnPageChangeListener(this);
		indicator.setViewPager(mViewPager);

		// Selection must follow setAdapter, because getPosition and setCurrentItem need the filled
		// adapter.
		seleccionar(selected);
		txtEnviar.clearFocus();

		adapterEmo = new ImageAdapter(getC());
		gridEmo.setAdapter(adapterEmo);
		gridEmo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Appends the tapped emoticon's id to the current text and re-renders the whole
				// string through SmileHelper, so earlier codes stay drawn as images; the caret
				// then moves to the end.
				String t = txtEnviar.getText().toString() + adapterEmo.getItem(pos).id;
				txtEnviar.setText(SmileHelper.getSmiledText(getC(), t));
				txtEnviar.setSelection(txtEnviar.getText().toString().length());
			}
		});
	}

	public void seleccionar(Privado p)
	{
		if (p != null)
		{
			// A null conversation leaves the current page unchanged.
			mViewPager.setCurrentItem(privados.getPosition(p));
		}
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
		// The scroll is posted after the panel toggles, so it lands on the last message once the
		// list has resized.
		final PrivadoFragment f = getCurrentFragment();
		if (f != null && f.lstMsg.getAdapter().getCount() > 0)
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
		// Sends on the conversation at the pager's current index, then clears the input.
		Privado privado = (Privado) privados.lista.get(mViewPager.getCurrentItem());
		privado.enviarMensaje(getC(), txtEnviar.getText().toString());
		txtEnviar.setText("");

		// Worked example: the counter starts at 0 and increments after the check. Sends 1 to 21
		// raise it to 21. Send 22 sees 21 > 20, resets it, injects the MensajePubli and leaves it
		// at 1. From then on every 21st send injects one.
		if (mensajesPubli > MENSAJES_PUBLI_MAX)
		{
			mensajesPubli = 0;
			getC().onPrivado(privado, new MensajePubli());
		}

		mensajesPubli++;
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
		// Viewing a page marks its messages read, clears its tab badge and syncs the ignore menu
		// items; the menu is built again so the profile item follows the page too.
		Privado p = (Privado) privados.lista.get(pos);
		p.mensajes.marcarLeidos();
		indicator.refreshBadgers();
		getC().supportInvalidateOptionsMenu();

		refreshIgnorar(p);
	}

	public Privado getCurrent()
	{
		// Null when the pager is not built, has no conversations, the ViewPager is not bound, or
		// no page is current.
		return privados != null && privados.lista.size() > 0 && mViewPager != null
				&& mViewPager.getCurrentItem() > -1 ? (Privado) privados.lista.get(mViewPager
				.getCurrentItem()) : null;
	}

	public boolean remove(Privado p)
	{
		// Captured before removal, because afterwards p is no longer in the list to compare
		// against.
		boolean seleccionar = getCurrent() == p;
		privados.remove(mViewPager, p);
		privados.notifyDataSetChanged();

		if (seleccionar)
		{
			// The pager jumps back to the first page only when the removed conversation was on
			// screen.
			mViewPager.setCurrentItem(0);
		}
		// The tab strip is told after the adapter, so it rebuilds its tabs and highlights the page
		// the ViewPager ended on.
		indicator.notifyDataSetChanged();
		indicator.setCurrentItem(mViewPager.getCurrentItem());
		// True once no conversations remain.
		return privados.getCount() == 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.privados, menu);

		menuIgnorar = menu.findItem(R.id.ignorar);
		menuDesIgnorar = menu.findItem(R.id.desIgnorar);

		// Menu items are recreated on every rebuild, so the ignore pair is resynced to the current
		// conversation here.
		if (getCurrent() != null)
		{
			refreshIgnorar(getCurrent());
		}

		// Any exception while reading the profile, such as a null usuario, also hides the profile
		// item.
		try
		{
			if (getCurrent() != null && getCurrent().usuario.perfil == null)
			{
				menu.findItem(R.id.verPerfil).setVisible(false);
			}
		}
		catch (Exception e)
		{
			menu.findItem(R.id.verPerfil).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// The outer check guarantees a current conversation for every case; unhandled ids, or any
		// item with no conversation, fall through to the superclass.
		if (item != null && getCurrent() != null)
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
				case R.id.cerrar:
					getC().cerrarPrivado(getCurrent());
					return true;
				case R.id.ignorar:
					getC().ignorar(getCurrent().usuario, getCurrent().chat);
					return true;
				case R.id.desIgnorar:
					getC().desIgnorar(getCurrent().usuario, getCurrent().chat);
					return true;
				case R.id.verPerfil:
					if (getCurrent() != null)
					{
						getC().verPerfil(getCurrent().usuario);
					}
					return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshIgnorar(Privado p)
	{
		// onPageSelected can call this before the menu exists, so it does nothing until
		// onCreateOptionsMenu has stored both items.
		if (menuDesIgnorar == null || menuIgnorar == null)
		{
			return;
		}

		// Exactly one of the two items is visible: unignore when the user is ignored, ignore
		// otherwise.
		if (Ignorar.isIgnorado(p.usuario))
		{
			menuDesIgnorar.setVisible(true);
			menuIgnorar.setVisible(false);
		}
		else
		{
			menuDesIgnorar.setVisible(false);
			menuIgnorar.setVisible(true);
		}
	}

	public void refrescarIgnorar(String privadoID)
	{
		// Refreshes only when the changed conversation is the one on screen; other pages pick up
		// their state on their next selection.
		if (getCurrent() != null && getCurrent().getId().equals(privadoID))
		{
			refreshIgnorar(getCurrent());
		}
	}

	public PrivadoFragment getCurrentFragment()
	{
		// Null on an empty pager; otherwise the child fragment at the current index, which
		// onClickEmo uses to scroll its list.
		return privados.lista.size() > 0 ? (PrivadoFragment) privados.getFragment(mViewPager
				.getCurrentItem()) : null;
	}
}
