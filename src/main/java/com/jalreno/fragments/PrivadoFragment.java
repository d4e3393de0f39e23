/*
 * Shows one private conversation: the "ID" argument picks an adapter from the activity's
 * msgPrivadosAdapter map, and the list scrolls to the last message. A long press on a message row
 * copies its text to the clipboard and shows a toast. When the list is the quick-return variant,
 * the sticky text view becomes its return view. Chooser supplies the quick-return message layout.
 */
package com.jalreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.common.BaseFragment;
import com.util.gui.common.FragmentLayoutChooser;
import com.util.gui.common.ListaAutoScroll;
import com.util.gui.common.ListaAutoScrollQuickReturn;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.mensajes.Mensaje;

@Fragments(layout = R.layout.mensaje)
public class PrivadoFragment extends BaseFragment<MainActivity> {
    @Holder(id = R.id.listMensajes)
    public ListaAutoScroll lstMsg;

    @Holder(id = R.id.sticky)
    public TextView txt;

    @Override
    public void onLoad(View v, Bundle savedInstanceState) {
        String id = getArguments().getString("ID");
        ListAdapter adapter = getC().msgPrivadosAdapter.get(id);
        // With no adapter for the ID the list stays empty, but the long-press listener is still
        // attached.
        if (adapter != null) {
            lstMsg.setAdapter(adapter);
            if (adapter.getCount() > 0) {
                lstMsg.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }
        lstMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                boolean consume = false;
                // A long press on a row that is not a Mensaje is not consumed and falls through to
                // the default handling.
                if (lstMsg.getAdapter().getItem(pos) instanceof Mensaje) {
                    Mensaje m = (Mensaje) lstMsg.getAdapter().getItem(pos);
                    // This is the legacy android.text ClipboardManager, which takes plain text
                    // through setText.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(m.getMensaje().toString());
                    Toast.makeText(getActivity(), getActivity().getString(R.string.textoCopiado), Toast.LENGTH_SHORT).show();
                    consume = true;
                }
                return consume;
            }
        });
        // Only the quick-return list subclass takes a return view; a plain ListaAutoScroll leaves
        // the sticky view unused.
        if (lstMsg instanceof ListaAutoScrollQuickReturn) {
            ((ListaAutoScrollQuickReturn) lstMsg).setReturnView(txt);
        }
    }

    /**
     * Returns the quick-return message layout whatever arguments are passed.
     */
    public class Chooser implements FragmentLayoutChooser {
        @Override
        public int getLayout(Bundle arguments) {
            return R.layout.mensaje_quick;
        }
    }
}
