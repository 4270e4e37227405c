package co.s12e.one.v2.features.Authorization.SignIn;

import android.databinding.BaseObservable;

import co.s12e.one.BR;
import co.s12e.one.v2.widgets.country.Country;

/**
 * The phone number form of the reset-password flow: the country picked, whose dial code the
 * layout shows beside the number.
 */
public class PhoneInputViewModel extends BaseObservable {
    protected final SignInActivity activity;
    private Country country;

    public PhoneInputViewModel(SignInActivity activity) {
        this.activity = activity;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
        notifyPropertyChanged(BR.country);
    }

    /** The dial code shown ("+44"), empty before a country is picked. */
    public String getCountryCode() {
        return country == null ? "" : country.getDialCode();
    }

    public String getCountryName() {
        return country == null ? "" : country.getName();
    }
}
