package co.s12e.one.utils;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.widgets.country.Country;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The country list of the older sign-in and sign-up screens: entries of country name and dial
 * code without "+" ("United Kingdom" = "44"), taken from v2's Country.
 */
public class CountryUtils {

    public static List<Map.Entry<String, String>> loadCountries(Resources resources) {
        List<Map.Entry<String, String>> countries = new ArrayList<>();
        for (Country country : Country.getAll(App.getContext())) {
            countries.add(toEntry(country));
        }
        return countries;
    }

    public static Map.Entry<String, String> toEntry(Country country) {
        return country == null ? null
                : new AbstractMap.SimpleImmutableEntry<>(country.getName(), country.getDialCode().replace("+", ""));
    }

    /** Shows the entry in a listitem_country row. */
    public static View bindCountryView(View view, Map.Entry<String, String> country) {
        ((TextView) view.findViewById(R.id.country_name)).setText(country.getKey());
        ((TextView) view.findViewById(R.id.country_code)).setText("+" + country.getValue());
        return view;
    }
}
