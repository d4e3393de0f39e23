/*
 * Fragment that shows only the loading layout; onLoad binds no data and no listeners, so the
 * screen is static.
 */
package com.jalreno.fragments;

import android.os.Bundle;
import android.view.View;

import com.util.gui.annotations.Fragments;
import com.util.gui.common.BaseFragment;
import com.jalreno.MainActivity;
import com.jalreno.R;

@Fragments(layout = R.layout.cargando)
public class CargandoFragment extends BaseFragment<MainActivity> {
    @Override
    public void onLoad(View v, Bundle savedInstanceState) {

    }
}
