package co.s12e.one.v2.features.AddContacts;

import android.databinding.ObservableField;

/**
 * The title of a section header row; the row shows each new value.
 */
public class HeaderViewModel {
    public final ObservableField<String> title = new ObservableField<String>();

    public HeaderViewModel(String title) {
        this.title.set(title);
    }
}
