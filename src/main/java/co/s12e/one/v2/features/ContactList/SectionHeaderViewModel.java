package co.s12e.one.v2.features.ContactList;

import android.databinding.ObservableField;

/**
 * The initial shown above a group of the contact list.
 */
public class SectionHeaderViewModel {
    public final ObservableField<String> title = new ObservableField<String>();

    public SectionHeaderViewModel(String title) {
        setTitle(title);
    }

    public void setTitle(String title) {
        this.title.set(title);
    }
}
