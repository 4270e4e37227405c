/*
 * Shows a list of Country objects, as given and not copied, in the platform's two-line row: the
 * name above and the dial code below. Changing that list afterwards needs notifyDataSetChanged.
 */
package co.s12e.one.v2.widgets.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of countries of the country code dialog: name and dial code per row.
 */
public class CountryAdapter extends BaseAdapter {
    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

    private final Context context;
    private final List<Country> countries;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay with a country if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be a simple_list_item_2. Both of its text views are
        // overwritten below, so no earlier country's text remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Country country = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(country.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(country.getDialCode());
        return view;
    }
}
