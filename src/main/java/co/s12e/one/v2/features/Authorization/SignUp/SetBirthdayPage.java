/*
 * The DatePicker is filled from AuthSession.birthday when the activity is created and again each
 * time the page is shown, and submit writes the picked date back, so the session holds the
 * birthday between steps. Dates pass through one pattern with Locale.ROOT in both directions.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birthday step, between name and gender. Shows the birthday known (from Facebook), else a date
 * twenty years back; continue keeps the date picked in AuthSession.birthday ("yyyy-MM-dd").
 */
public class SetBirthdayPage extends BaseSignUpFragment {
    private static final String FORMAT = "yyyy-MM-dd";
    private DatePicker datePicker;

    public SetBirthdayPage() {
    }

    public SetBirthdayPage(StepListener listener) {
        super(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        datePicker = (DatePicker) contentView.findViewById(R.id.birthday_picker);
        // No day after today can be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        showBirthday(AuthSession.getInstance().birthday);
    }

    private void showBirthday(String birthday) {
        // The default is today's month and day twenty years earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -20);
        if (!TextUtils.isEmpty(birthday)) {
            try {
                // Locale.ROOT keeps the digits independent of the device locale; a string that
                // fails to parse leaves the default in place.
                Date date = new SimpleDateFormat(FORMAT, Locale.ROOT).parse(birthday);
                calendar.setTime(date);
            } catch (ParseException e) {
                // keeps the default
            }
        }
        // Calendar.MONTH is zero-based like DatePicker's month, so no shift is needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The date picked, "yyyy-MM-dd". */
    public String getBirthday() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields so only the picked day counts; year 1990, month 0, day 5
        // gives "1990-01-05".
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return new SimpleDateFormat(FORMAT, Locale.ROOT).format(calendar.getTime());
    }

    @Override
    public int getStep() {
        return 6;
    }

    @Override
    public boolean isInputValid() {
        // Any picked date passes; the input is invalid only before the picker view is found.
        return datePicker != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_birthday_page;
    }

    @Override
    public void onShown() {
        // Reads the session again so a birthday set after the view was built is shown.
        showBirthday(AuthSession.getInstance().birthday);
        Analytics.getInstance().track("sign_up.set_birthday", null, false);
    }

    @Override
    public void submit() {
        AuthSession.getInstance().birthday = getBirthday();
        finishSubmit();
        Analytics.getInstance().track("sign_up.set_birthday.next", null, true);
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        Analytics.getInstance().track("sign_up.set_birthday.back", null, true);
    }
}
