package co.s12e.one.v2.view.adapter;

import android.content.Context;

import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;

/**
 * The rows (icon and text) of a list dialog; add them with add(MaterialSimpleListItem).
 */
public class ItemAdapter extends MaterialSimpleListAdapter {
    public ItemAdapter(Context context) {
        super(context);
    }
}
