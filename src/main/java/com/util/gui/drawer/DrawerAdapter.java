/*
 * Fills the rows of an expandable drawer list made of DrawerGrupo groups and several item types.
 * Each fill method is tagged with the holder class it expects. Each nested holder names through
 * MultiHolder the item class it serves, and through Holder the view id of each of its fields.
 */
package com.util.gui.drawer;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.util.gui.annotations.AdapterView;
import com.util.gui.annotations.AdapterViewGroup;
import com.util.gui.annotations.Holder;
import com.util.gui.annotations.MultiHolder;
import com.util.gui.common.AdaptadorExpandable;
import com.util.gui.common.ChildItem;
import com.util.gui.common.MultiHolderList;
import com.jalreno.R;

import java.util.List;

public class DrawerAdapter<C extends Activity, I extends ChildItem> extends
        AdaptadorExpandable<DrawerGrupo<I>, I, DrawerAdapter.HolderItem, DrawerAdapter.HolderGrupo, C> {

    public DrawerAdapter(List<DrawerGrupo<I>> grupos, C context) {
        super(grupos, context);
    }

    @AdapterViewGroup(holder = HolderGrupo.class)
    public void rellenarVistaGroup(DrawerGrupo g, HolderGrupo h, int position, boolean isExpanded) {
        h.txt.setText(g.nombre);
    }

    @AdapterView(holder = HolderItem.class)
    public void rellenarVistaItem(DrawerItem i, HolderItem h, int groupPos, int itemPos, boolean isLast) {
        h.txt.setText(i.getNombre());
    }

    @AdapterView(holder = HolderItemImgClick.class)
    public void rellenarVistaItem(DrawerItemImg i, HolderItemImgClick h, int groupPos, int itemPos, boolean isLast) {
        h.txt.setText(i.getNombre());
        h.img.setImageResource(i.getDrawable());
    }
    @AdapterView(holder = HolderCheckItem.class)
    public void rellenarVistaItem(DrawerItemCheck i, HolderCheckItem h, int groupPos, int itemPos, boolean isLast) {
        h.chk.setText(i.getNombre());
        // The listener is removed before the saved state is restored, so setting up a recycled row
        // does not fire the item's handler, which would save and notify.
        h.chk.setOnCheckedChangeListener(null);
        h.chk.setChecked(i.getDefault());
        h.chk.setOnCheckedChangeListener(i);
    }
    @AdapterView(holder = HolderEditTxtItem.class)
    public void rellenarVistaItem(DrawerItemText i, HolderEditTxtItem h, int groupPos, int itemPos, boolean isLast) {
    	// The tag marks this EditText as already filled, so the default text is written only the
    	// first time and later binds keep what the user typed.
    	if(h.txt.getTag()==null){
    	h.txt.setText(i.defecto);
    	h.txt.setTag(true);
    	}
    	// Removing first keeps the same item from watching this view twice after repeated binds.
    	h.txt.removeTextChangedListener(i);
        h.txt.addTextChangedListener(i);

    }
    @AdapterView(holder = HolderEditNumTxtItem.class)
    public void rellenarVistaItem(DrawerItemNumText i, HolderEditNumTxtItem h, int groupPos, int itemPos, boolean isLast) {
    	// Same once-only fill and watcher handling as the text row above.
    	if(h.txt.getTag()==null){
    	h.txt.setText(i.defecto);
    	h.txt.setTag(true);
    	}
    	h.txt.removeTextChangedListener(i);
        h.txt.addTextChangedListener(i);

    }
    @AdapterView(holder = HolderRadioItem.class)
    public void rellenarVistaItem(DrawerItemRadio i, HolderRadioItem h, int groupPos, int itemPos, boolean isLast) {
        // The radio buttons belong to the item and are moved into this row's group on each bind,
        // after leaving whatever group held them; the cast assumes that parent is a RadioGroup.
        h.group.removeAllViews();
    	int index = 0;
        for(RadioButton r: i.getOpciones()){
            r.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if(r.getParent()!=null)
                ((RadioGroup)r.getParent()).removeView(r);
            h.group.addView(r,index);
            r.setOnCheckedChangeListener(i);
            // The button whose position equals the saved index is checked, so saved index 1 with
            // three options checks the second. The listener is already attached, so a state change
            // here reaches the item's handler.
            if(index== i.getDefault()){
                r.setChecked(true);
            }else
                r.setChecked(false);
            index++;
        }

    }

    @MultiHolder(ref = DrawerGrupo.class)
    public static class HolderGrupo extends MultiHolderList {
        @Holder(id = R.id.txtNombre)
        public TextView txt;
    }

    @MultiHolder(ref = DrawerItem.class)
    public static class HolderItem extends MultiHolderList {
        @Holder(id = R.id.txt)
        public TextView txt;
    }

    /**
     * According to the item's annotation this uses the same row layout as DrawerItem, so that
     * layout carries both txt and img.
     */
    @MultiHolder(ref = DrawerItemImg.class)
    public static class HolderItemImgClick extends MultiHolderList {
        @Holder(id = R.id.img)
        public ImageView img;
        @Holder(id = R.id.txt)
        public TextView txt;
    }
    @MultiHolder(ref = DrawerItemCheck.class)
    public static class HolderCheckItem extends MultiHolderList {
        @Holder(id = R.id.chkItem)
        public CheckBox chk;
    }
    /**
     * The plain and numeric text holders bind the same view id, txtEdit.
     */
    @MultiHolder(ref = DrawerItemText.class)
    public static class HolderEditTxtItem extends MultiHolderList {
        @Holder(id = R.id.txtEdit)
        public EditText txt;
    }
    @MultiHolder(ref = DrawerItemNumText.class)
    public static class HolderEditNumTxtItem extends MultiHolderList {
        @Holder(id = R.id.txtEdit)
        public EditText txt;
    }
    @MultiHolder(ref = DrawerItemRadio.class)
    public static class HolderRadioItem extends MultiHolderList {
        @Holder(id = R.id.radio)
        public RadioGroup group;
    }
}
