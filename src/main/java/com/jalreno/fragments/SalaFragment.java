/*
 * Shows one room's message list, reusing an adapter the activity keeps per room id, and copies a
 * message's text to the clipboard on long press. A one-time hint about the user list appears the
 * first time any room is shown.
 */
package com.jalreno.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.util.Utils;
import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.common.BaseFragment;
import com.util.gui.common.ListaAutoScroll;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.helper.PrefHelper;

@Fragments(layout = R.layout.mensaje)
public class SalaFragment extends BaseFragment<MainActivity>
{
	@Holder(id = R.id.listMensajes)
	public ListaAutoScroll lstMsg;

	@Override
	public void onLoad(View v, Bundle savedInstanceState)
	{
		// The "ID" argument keys msgSalasAdapter; with no entry the list is left without an
		// adapter.
		String id = getArguments().getString("ID");
		ListAdapter adapter = getC().msgSalasAdapter.get(id);

		if (adapter != null)
		{
			lstMsg.setAdapter(adapter);
			lstMsg.scrollToFinal();
		}

		// The flag is set right after the hint is shown, so the hint appears only once.
		if (PrefHelper.isFirstSala(getActivity()))
		{
			Utils.mostrarAlert(getActivity(), R.string.listaUsuarios, R.string.listaUsuariosInfo);

			PrefHelper.setFirstSala(getActivity());
		}

		lstMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
			{

				boolean consume = false;
				Mensaje m;
				// Rows that are not a Mensaje return false, leaving the long press unconsumed.
				if (lstMsg.getAdapter().getItem(pos) instanceof Mensaje)
				{
					m = (Mensaje) lstMsg.getAdapter().getItem(pos);
					ClipboardManager clipboard = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(m.getMensaje().toString());
					Toast.makeText(getActivity(), getActivity().getString(R.string.textoCopiado),
							Toast.LENGTH_SHORT).show();
					consume = true;
				}
				return consume;
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// lstMsg is null until onLoad has bound the view, so the first attach skips the scroll.
		if (lstMsg != null)
		{
			lstMsg.scrollToFinal();
		}
	}
}
