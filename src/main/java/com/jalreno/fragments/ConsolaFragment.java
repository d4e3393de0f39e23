/*
 * Shows one server console's messages: the "ID" argument picks a list adapter from the activity's
 * msgConsolaAdapter map, and the list scrolls to the last message.
 */
package com.jalreno.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.util.gui.annotations.Fragments;
import com.util.gui.annotations.Holder;
import com.util.gui.common.BaseFragment;
import com.util.gui.common.ListaAutoScroll;
import com.jalreno.MainActivity;
import com.jalreno.R;

@Fragments(layout = R.layout.mensaje)
public class ConsolaFragment extends BaseFragment<MainActivity> {
    @Holder(id = R.id.listMensajes)
    private ListaAutoScroll lstMsg;

    @Override
    public void onLoad(View v, Bundle savedInstanceState) {
        String id = getArguments().getString("ID");
        ListAdapter adapter = getC().msgConsolaAdapter.get(id);
        // With no adapter registered for the ID, the list is left empty.
        if (adapter != null) {
            lstMsg.setAdapter(adapter);
            if(adapter.getCount() > 0) {
                // With 12 messages, this scrolls to position 11.
                lstMsg.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }
    }
}
