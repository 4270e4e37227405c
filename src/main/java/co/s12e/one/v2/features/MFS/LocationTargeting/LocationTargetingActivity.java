/*
 * Lets the user search a place on a map, counts how many of the contacts passed in the launching
 * intent lie inside the shown area, and returns their ids. onCreate reads the ids and coordinates
 * into users. It then builds the result card, the action bar search view and a Baidu or Google map
 * controller, in that order, because the map callbacks read all of them. A submitted query shows
 * the progress view and calls mapView.search, and the controller answers through MapCallback,
 * which refreshes the count and reveals the card. Tapping the enabled card puts the found ids and
 * the query text into the result and finishes.
 */
package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.LoadingHelper;
import co.s12e.one.v2.features.Setting.SettingActivity;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LocationTargetingActivity extends BaseActivity {
    /**
     * Held while the location prompt exists, so that toggleLocationDialog can tell whether to show
     * a new one or dismiss the current one.
     */
    private MaterialDialog enableLocationDialog;

    /**
     * Static so callers can pick the tutorial subclass without an instance; it returns the class
     * itself, not an Intent.
     */
    public static Class<?> getTutorialClass(){
        return TutorialLocationTargetingActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_targeting);

        showHomeUp();

        initHelpText();

        // Order matters: users, resultContainer, searchView and progressView must all exist before
        // initMap, because the map callbacks touch each of them.
        loadUsers();
        initResultView();
        initSearchView();
        initMap();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Deferred by 200 ms instead of running inline, so the dialog check happens after onResume
        // has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleLocationDialog();
            }
        }, 200);
        // Registered only while resumed and unregistered in onPause, so bus events reach this
        // activity only while it is in the foreground.
        eventBus.register(this);
        // Re-read on every resume so the count text follows the current location setting.
        updateResultVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    /**
     * With location off and no dialog held, this builds and shows one. With a dialog held,
     * whatever the setting, it dismisses that dialog and clears the field so a later call can show
     * a fresh one. With location on and no dialog held, nothing happens.
     */
    private void toggleLocationDialog(){
        if (!AppSettings.getInstance().isLocationEnabled() && enableLocationDialog == null) {
            enableLocationDialog = new MaterialDialog.Builder(this)
                    .content(R.string.p26_enable_location_text)
                    .positiveText(R.string.p26_enable_location_button)
                    .negativeText(R.string.t_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Writes the app-wide setting and shows the count text at once; the
                            // field still holds the dismissed dialog until the next toggle clears
                            // it.
                            AppSettings.getInstance().setLocationEnabled(true);
                            updateResultVisibility();
                            dialog.dismiss();
                            Analytics.getInstance().track("mfs.location.enable_dialog.enable", null, true);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Declining closes the screen, and cancelable(false) below removes
                            // back-press and outside taps as a third choice.
                            finish();
                            Analytics.getInstance().track("mfs.location.enable_dialog.cancel", null, true);
                        }
                    })
                    .cancelable(false)
                    .show();
        } else if (enableLocationDialog != null) {
            enableLocationDialog.dismiss();
            enableLocationDialog = null;
        }
    }

    private View helpText;

    private void initHelpText() {
        helpText = findViewById(R.id.help_text);

        // Tapping the help banner opens the settings screen and records a tap event.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SettingActivity.newIntent(LocationTargetingActivity.this);
                startActivity(intent);
                Analytics.getInstance().track("mfs.location.privacy_banner.tap", null, true);
            }
        });
    }

    private View resultContainer;
    private TextView resultText, resultFoundText, okText;

    /**
     * Set once in initMap to one of the two controllers; the submit and result-click handlers call
     * it through MapController.
     */
    private MapController mapView;

    private void initMap(){
        MapController.MapCallback callback = new MapController.MapCallback() {
            @Override
            public void onLocationUpdated(String address, LatLngBounds bounds) {
                animateResultContainer(View.VISIBLE);
                Logger.getInstance().debug(LocationTargetingActivity.class.getSimpleName(), "onLocationUpdated all user:%d, location:%s, xy:%s", users.size(), address, bounds);
                // A null address only reveals the card, and the query text and count keep their
                // earlier values.
                if (address != null) {
                    searchView.setQuery(address, false);
                    updateUsersCount(bounds);
                }
            }

            @Override
            public void onLocationFound(LatLngBounds bounds) {
                animateResultContainer(View.VISIBLE);
                progressView.hide();
                Logger.getInstance().debug(LocationTargetingActivity.class.getSimpleName(), "onLocationFound all user:%d, xy:%s", users.size(), bounds);
                HashMap<String, String> event_data = new HashMap<>();
                if (bounds != null) {
                    updateUsersCount(bounds);
                }
                event_data.put("location_found", (bounds != null ? "1" : "0"));
                // The provider label comes from the controller's type, and anything that is not
                // the Baidu controller is reported as google.
                event_data.put("map_provider", (mapView instanceof BaiduMapController ? "baidu" : "google"));
                Analytics.getInstance().track("mfs.location.search_bar", event_data, true);
            }

            @Override
            public void onLocationCleared() {
                animateResultContainer(View.GONE);
            }
        };

        // Chosen once per activity instance; useChineseMap holds the rule.
        if(useChineseMap()){
            Logger.getInstance().debug(LocationTargetingActivity.class.getSimpleName(), "LocationTargetingChineseMap");
            mapView = new BaiduMapController(this, R.id.map_container, callback);
        }else{
            Logger.getInstance().debug(LocationTargetingActivity.class.getSimpleName(), "LocationTargetingInternationalMap");
            mapView = new GoogleMapController(this, R.id.map_container, callback);
        }

    }

    /**
     * Animates alpha and both scales together between 0.7 and 1 over 200 ms. GONE shrinks the card
     * from 1 to 0.7, and any other value grows it from 0.7 to 1. The view is never hidden here, so
     * 0.7 is the resting look that initResultView also sets.
     */
    private void animateResultContainer(int result_visible_state) {
        ValueAnimator valueAnimator;
        if (View.GONE == result_visible_state) {
            valueAnimator = ValueAnimator.ofFloat(1f, 0.7f);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0.7f, 1f);
        }
        valueAnimator.setDuration(200);
        valueAnimator.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleRatio = (Float) animation.getAnimatedValue();
                resultContainer.setAlpha(scaleRatio);
                resultContainer.setScaleX(scaleRatio);
                resultContainer.setScaleY(scaleRatio);
            }
        });
    }

    public static boolean useChineseMap(){
        // True when LocationProvider reports the device in China or when Google Play services
        // returns any status other than 0 (success). Google Maps is therefore only used outside
        // China with Play services ready.
        return LocationProvider.getInstance().isInChina() || GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getContext()) != 0;
    }

    protected SearchView searchView;
    private LoadingHelper progressView;

    private void initSearchView() {
        searchView = new SearchView(this);
        searchView.setVisibility(View.VISIBLE);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        // Converts -48 dp to pixels; at a density of 2.0 this gives -96 px of left padding, which
        // pulls the embedded search icon area to the left.
        float iconSpacing = getResources().getDisplayMetrics().density * (-48);
        searchView.setPadding((int) iconSpacing, 0, 0, 0);
        searchView.setQueryHint(getString(R.string.p26_search_hint));
        searchView.clearFocus();

        searchView.setOnQueryTextFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Shows the soft keyboard for the focused child whenever the query field gains
                    // focus.
                    InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v.findFocus(), 0);
                }
            }
        });
        EditText searchEditText = (EditText) searchView
                .findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.text_white_primary));
        searchEditText.setHintTextColor(getResources().getColor(R.color.text_white_hints));
        View closeSearchButton = searchView.findViewById(R.id.search_close_btn);
        // The close button lookup can return null, so the clear handler is attached only when that
        // view exists. Clearing submits an empty query, which the submit listener ignores, so no
        // map search starts.
        if (closeSearchButton != null) {
            closeSearchButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.setQuery("", true);
                    Analytics.getInstance().track("mfs.location.search_bar.clear_search", null, true);
                }
            });
        }
        progressView = new LoadingHelper(this, (ViewGroup) findViewById(R.id.progress_view_container));
        // Expands the view and sets it non-iconified again after configuration, so it shows as an
        // open text field.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);

        ActionBar supportActionBar = getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Places the search view in the action bar's custom view area, stretched to full width and
        // centred vertically on the right.
        supportActionBar.setCustomView(searchView, layout);
        supportActionBar.setDisplayShowCustomEnabled(true);
        /*
         *  Set up a listener for the search
         */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty queries, and submits made before initMap has set mapView, are ignored.
                // Otherwise the spinner stays up until onLocationFound hides it. Returning false
                // keeps SearchView's default submit handling.
                if (!TextUtils.isEmpty(query) && mapView != null) {
                    progressView.show();
                    mapView.search(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Called last so a subclass receives a fully configured searchView.
        onSearchViewReady();
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    protected void onSearchViewReady() {}

    private void initResultView() {
        resultContainer = findViewById(R.id.result_container);
        // Starts in the same 0.7 state that animateResultContainer leaves after GONE, and stays
        // disabled until updateUsersCount finds at least one user.
        resultContainer.setAlpha(0.7f);
        resultContainer.setScaleX(0.7f);
        resultContainer.setScaleY(0.7f);
        resultContainer.setEnabled(false);
        resultText = (TextView) findViewById(R.id.result);
        resultFoundText = (TextView) findViewById(R.id.result_found);
        okText = (TextView) findViewById(R.id.ok_text);

        resultContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only after updateUsersCount has enabled the container, so foundUserIds
                // is already built. The ids go back under return_result as a String array and the
                // query text under return_result_name.
                String searchName = String.valueOf(searchView.getQuery());
                Intent returnIntent = new Intent();
                returnIntent.putExtra("return_result",
                        foundUserIds.toArray(new String[foundUserIds.size()]));
                returnIntent.putExtra("return_result_name", searchName);
                setResult(RESULT_OK, returnIntent);
                finish();
                // The analytics event is sent from the map scale callback after finish has been
                // called; it records the contact count, the map scale and the provider.
                mapView.requestMapScale(new MapController.MapScaleListener() {
                    @Override
                    public void onMapScale(float mapScale) {
                        HashMap<String,String> event = new HashMap<String, String>();
                        event.put("contacts_found",foundUserIds.size()+"");
                        event.put("map_scale",mapScale+"");
                        event.put("map_provider",(mapView instanceof BaiduMapController ? "baidu" : "google"));
                        Analytics.getInstance().track("mfs.location.ok", event, true);
                    }
                });
            }
        });
    }

    private void updateResultVisibility() {
        // Only the number is hidden when location is off; the label and the card stay as they are.
        resultText.setVisibility(AppSettings.getInstance().isLocationEnabled() ? View.VISIBLE : View.GONE);
    }

    private List<UserLocation> users;

    /**
     * Requires extras holding an id String array and a coordinates double array of latitude and
     * longitude pairs in the same order, so coordinates must be at least twice as long as ids. For
     * ids {a, b} and coordinates {10.0, 20.0, 30.0, 40.0}, user a sits at 10,20 and user b at
     * 30,40.
     */
    private void loadUsers() {
        Bundle args = getIntent().getExtras();
        String[] ids = args.getStringArray("id");
        double[] coordinates = args.getDoubleArray("coordinates");

        users = new ArrayList<UserLocation>();
        Random r = new Random();
        r.setSeed(System.currentTimeMillis());

        for (int i = 0; i < ids.length; i++) {
            float distance = r.nextFloat();
            double lat = coordinates[2 * i];
            double lon = coordinates[2 * i + 1];
            double LATITUDE_BOUND = 360 / (2 * Math.PI * 6378137);
            double dx = distance * 0.0f / (LATITUDE_BOUND * Math.cos(Math.PI * lat / 180));
            double dy = distance * 0.0f / LATITUDE_BOUND;
            users.add(new UserLocation(ids[i], lat + dy, lon + dx));
        }
    }

    /**
     * Null until the first updateUsersCount call, then rebuilt from scratch on each call.
     */
    private List<String> foundUserIds;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;

        // Only the home arrow is handled: it hides the keyboard and then finishes. Other items
        // return false without calling super.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                finish();
                bRet = true;
                break;
        }

        return bRet;
    }

    /**
     * Counts the users whose position lies inside bounds and skips any user at exactly 0,0.
     * Example: users at 0,0, inside the bounds and outside the bounds give a count of 1, the
     * singular label, an enabled card and a visible OK text. With no matches the card is disabled
     * and OK is hidden.
     */
    private void updateUsersCount(LatLngBounds bounds) {
        int count = 0;
        foundUserIds = new ArrayList<String>();
        for (UserLocation user : users) {
            if ((user.latitude != 0 || user.longitude != 0) && bounds.contains(new LatLng(user.latitude, user.longitude))) {
                count++;
                foundUserIds.add(user.userId);
            }
        }
        Logger.getInstance().debug(LocationTargetingActivity.class.getSimpleName(), "updateUsersCount found: %d", count);
        resultText.setText(""+count);
        resultFoundText.setText(getString(count == 1 ? R.string.p26_result_single : R.string.p26_result_multiple));
        resultContainer.setEnabled(count > 0);
        okText.setVisibility(count > 0 ? View.VISIBLE:View.GONE);
    }

    /**
     * Holds one contact's id and position; loadUsers is the only place that creates these.
     */
    private class UserLocation {
        public UserLocation(String userId, double latitude, double longitude) {
            this.userId = userId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        String userId;
        double latitude, longitude;
    }
}
