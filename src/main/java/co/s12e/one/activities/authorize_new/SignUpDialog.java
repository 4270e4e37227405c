/*
 * Collects a new user's profile (name, password, email, gender, birthday, avatar) in a
 * non-cancelable dialog hosted by PhoneVerifyActivity, then posts it as a SignUpEvent on the
 * EventBus. onCreateDialog fills the form either from the saved instance state or from the host
 * activity's fields, and wires pickers for gender, birthday and avatar. Facebook login and
 * account-based email lookup can prefill fields asynchronously; their results are applied on the
 * UI thread. Avatar images come back through onActivityResult, which also forwards unhandled
 * results to the Facebook callback manager. Nearly every interaction is timed and reported to
 * Analytics.
 */
package co.s12e.one.activities.authorize_new;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.events.SignUpEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.StorageManager;
import co.s12e.one.utils.AppConfig;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.images.SESimpleDraweeView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Dialog fragment whose form values live partly in the EditText views (name, password, email,
 * birthday text) and partly in fields (gender, birthday Date, avatar URL and source), so getters
 * need onCreateDialog to have run.
 */
public class SignUpDialog extends DialogFragment {

    private SESimpleDraweeView avatarView;
    private EditText nicknameInput;
    private EditText passwordInput;
    private EditText genderInput;
    private EditText birthdayInput;
    private EditText emailInput;

    private View avatarButton;
    private View signUpButton;
    private View facebookButton;

    /**
     * Target file of the last camera capture; saved across recreation as "photoPath" so
     * onActivityResult or a restored dialog can still find the image.
     */
    private File photoFile = null;
    /**
     * Created lazily by getRandom and used only to build camera file names.
     */
    private Random random;

    /**
     * Set only in onActivityResult to "take_avatar_from_camera" or "take_avatar_from_album"; stays
     * null for Facebook or restored avatars.
     */
    private String avatarSource;
    private String avatarUrl;
    private String gender;
    /**
     * Authoritative birthday value; birthdayInput holds only its formatted text.
     */
    private Date birthday;

    private boolean hasResumed = false;

    private DatePickerDialog datePickerDialog;
    private CallbackManager callbackManager;
    /**
     * Time onCreate ran; submitSignUp reports the seconds elapsed since then as profile_duration.
     */
    private long startTime;

    /**
     * One-element arrays act as mutable holders so trackFocusDuration can store each field's focus
     * start time by reference.
     */
    private long[] nameFocusStart = new long[1];
    private long[] passwordFocusStart = new long[1];
    private long[] emailFocusStart = new long[1];
    private long[] genderFocusStart = new long[1];
    private long[] birthdayFocusStart = new long[1];
    private long[] avatarCameraStart = new long[1];
    private long[] avatarAlbumStart = new long[1];
    private boolean emailAutoFilled = false;
    /**
     * Set by applyFacebookProfile and passed on in SignUpEvent and to the host on cancel; null
     * when the user never logged in with Facebook.
     */
    public String loginProvider;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must exist before any Facebook login, because loginWithFacebook registers on it and
        // onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        final View root = View.inflate(getActivity(), R.layout.dialog_signup, null);

        avatarButton = root.findViewById(R.id.avatar_button);
        signUpButton = root.findViewById(R.id.signup_button);
        facebookButton = root.findViewById(R.id.facebook_button);
        avatarView = (SESimpleDraweeView) root.findViewById(R.id.avatar_view);
        nicknameInput = (EditText) root.findViewById(R.id.username_input);
        passwordInput = (EditText) root.findViewById(R.id.password_input);
        genderInput = (EditText) root.findViewById(R.id.gender_input);
        birthdayInput = (EditText) root.findViewById(R.id.birthday_input);
        emailInput = (EditText) root.findViewById(R.id.email_input);

        ((Button) facebookButton).setText(AppConfig.FACEBOOK.getButtonText());

        // After recreation the form is rebuilt only from the keys written in onSaveInstanceState;
        // empty strings and a null birthday leave the fields untouched.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString("name");
            if (!TextUtils.isEmpty(name)) {
                this.setName(name);
            }
            String email = savedInstanceState.getString("email");
            if (!TextUtils.isEmpty(email)) {
                this.setEmail(email);
            }
            String password = savedInstanceState.getString("password");
            if (!TextUtils.isEmpty(password)) {
                this.setPassword(password);
            }
            String avatar = savedInstanceState.getString("avatar");
            if (!TextUtils.isEmpty(avatar)) {
                this.setAvatarUrl(avatar);
            }
            Date birthday = (Date) savedInstanceState.getSerializable("birthday");
            if (birthday != null) {
                this.setBirthday(birthday);
            }
            String gender = savedInstanceState.getString("gender");
            if (!TextUtils.isEmpty(gender)) {
                this.setGender(gender);
            }
            String photoPath = savedInstanceState.getString("photoPath");
            if (!TextUtils.isEmpty(photoPath)) {
                this.photoFile = new File(photoPath);
            }

            // A camera photo whose result arrived while the fragment was gone is picked up here:
            // with no saved avatar, an existing photo file becomes the avatar.
            if (TextUtils.isEmpty(this.getAvatarUrl()) && this.photoFile != null && this.photoFile.exists()) {
                this.setAvatarUrl(this.photoFile.getPath());
            }
        } else {
            // First creation assumes the host is PhoneVerifyActivity and copies its earlier values
            // back into the form; a birthday of 0 means none was set, matching what onCancel sends
            // back.
            PhoneVerifyActivity activity = (PhoneVerifyActivity)this.getActivity();
            this.setAvatarUrl(activity.avatar);
            this.setName(activity.name);
            this.setEmail(activity.email);
            this.setPassword(activity.password);
            this.setGender(activity.gender);
            if (activity.birthday != 0) {
                this.setBirthday(new Date(activity.birthday));
            }

            // Account lookup for an email runs only when the host has no email yet, so a typed or
            // returned email is never overwritten here.
            if (TextUtils.isEmpty(activity.email)) {
                this.autoFillEmail();
            }
        }

        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving focus to the root takes it off whichever input held it, which ends that
                // field's focus timing before the picker opens.
                root.requestFocus();
                showPhotoPicker();
            }
        });

        // Gaining focus opens the picker; the click listener below covers taps while the field
        // already has focus. Either way the focus time is tracked.
        genderInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showGenderPicker();
                }
                trackFocusDuration(hasFocus, genderFocusStart, "sign_up.profile.gender", "gender_duration");
            }
        });
        genderInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPicker();
            }
        });

        // Same focus/click pairing as gender; showBirthdayPicker itself ignores calls while its
        // dialog is already showing.
        birthdayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showBirthdayPicker();
                }
                trackFocusDuration(hasFocus, birthdayFocusStart, "sign_up.profile.birthday", "birthday_duration");
            }
        });
        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignUp();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });

        nicknameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                trackFocusDuration(hasFocus, nameFocusStart, "sign_up.profile.name", "name_duration");
            }
        });
        // Sets the password field's font to Typeface.DEFAULT instead of whatever the layout or
        // input type applied.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                trackFocusDuration(hasFocus, passwordFocusStart, "sign_up.profile.password", "password_duration");
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                trackFocusDuration(hasFocus, emailFocusStart, "sign_up.profile.email", "email_duration");
            }
        });

        // Cancel on back and on outside touch are disabled both in the builder and on the built
        // dialog.
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .customView(root, false)
                .backgroundColorRes(R.color.text_white)
                .cancelable(false)
                .build();
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setCancelable(false);

        return materialDialog;
    }

    /**
     * On focus gain records the current time in startTime[0]; on loss reports the elapsed whole
     * seconds, at least 1, under paramName. Example: 400 ms gives 400/1000 = 0, raised to 1; 2500
     * ms gives 2. A loss without an earlier gain measures from 0, since the array starts at zero.
     */
    public void trackFocusDuration(boolean hasFocus, long[] startTime, final String eventName, final String paramName) {
        if (hasFocus) {
            startTime[0] = System.currentTimeMillis();
        } else {
            long duration = System.currentTimeMillis() - startTime[0];

            HashMap<String, String> eventParams = new HashMap<String, String>();
            // duration / 1000 is long division, so fractions are dropped before Math.max compares
            // with 1.0.
            eventParams.put(paramName, String.valueOf((int)Math.max(1.0, (duration / 1000))));

            Analytics.getInstance().track(eventName, eventParams, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Email and password are stored alongside the profile values so a rotated dialog keeps
        // everything typed; birthday is stored as a serializable Date.
        super.onSaveInstanceState(outState);
        outState.putString("name", this.getName());
        outState.putString("password", this.getPassword());
        outState.putString("avatar", this.getAvatarUrl());
        outState.putString("gender", this.getGender());
        outState.putSerializable("birthday", this.getBirthday());
        outState.putString("photoPath", this.photoFile == null ? null : this.photoFile.getPath());
        outState.putString("email", this.getEmail());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Returns the current form values to the host so a later dialog can be prefilled from them
        // (see the first-creation branch); birthday is sent as millis with 0 for none, and email
        // and password are not passed.
        if (this.getActivity() instanceof PhoneVerifyActivity) {
            ((PhoneVerifyActivity)this.getActivity()).applySignUpData(
                    this.avatarUrl,
                    this.avatarSource,
                    this.getName(),
                    this.getGender(),
                    this.getBirthday() != null ? this.getBirthday().getTime() : 0,
                    loginProvider);

            Analytics.getInstance().track("sign_up.profile.back", null, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // hasResumed is set on the first resume and never read in this class.
        if (!this.hasResumed) {
            this.hasResumed = true;
        }
        // Marks this profile screen as current while visible; onPause clears it and onDestroy
        // hands it back to the phone verification screen.
        App.getInstance().setCurrentScreen(ScreenName.SIGN_UP_PROFILE);

    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().setCurrentScreen((ScreenName)null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().setCurrentScreen(ScreenName.PHONE_VERIFICATION);
    }

    /**
     * Looks up device accounts off the main thread and fills the email with the first account name
     * matching Android's email pattern; the analytics event is sent whether or not one was found.
     */
    protected void autoFillEmail() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String patternString = Patterns.EMAIL_ADDRESS.pattern();
                Pattern pattern = Pattern.compile(patternString);

                Context context = SignUpDialog.this.getActivity();
                // The fragment may have detached before the background work starts; returning null
                // then leaves the email empty.
                if (context == null) {
                    return null;
                }
                AccountManager accountManager = AccountManager.get(context);
                Account[] accounts = accountManager.getAccounts();

                for (Account account : accounts) {
                    if (pattern.matcher(account.name).matches()) {
                        return account.name;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String email) {
                // onPostExecute runs on the main thread, so the view can be updated directly.
                this.onEmailResult(email);
            }

            protected void onEmailResult(String email) {
                if (email != null) {
                    SignUpDialog.this.setEmail(email);
                    SignUpDialog.this.emailAutoFilled = true;
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email_auto_fill", SignUpDialog.this.emailAutoFilled ? "1" : "0");
                Analytics.getInstance().track("sign_up.profile", params, true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registers a fresh callback on the shared callback manager each time and starts a
     * read-permission login; the login result returns through onActivityResult, which passes it to
     * callbackManager.
     */
    protected void loginWithFacebook() {
        Analytics.getInstance().track("sign_up.profile.facebook", null, true);

        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful login, a Graph "me" request fetches the listed profile
                // fields; a null JSON object (a failed request) is ignored silently.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            SignUpDialog.this.applyFacebookProfile("facebook", jsonObject.optString("id"), jsonObject);
                        }
                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email, gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Analytics.getInstance().track("sign_up.profile.facebook.cancel", null, true);
            }

            @Override
            public void onError(FacebookException e) {
                // Errors can be reported off the main thread, which showToast handles by posting.
                SignUpDialog.this.showErrorResource(R.string.e_unable_reach_social_network);

                Analytics.getInstance().track("sign_up.profile.facebook.error", null, false);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[] { "public_profile", "user_birthday" }));
    }

    protected void showErrorResource(int resource) {
        this.showToast(this.getActivity().getString(resource));
    }

    /**
     * Posts to the main looper so it can be called from any thread; the activity is read when the
     * toast runs, not when it is queued.
     */
    protected void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignUpDialog.this.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the UI thread because the Graph callback may not. Name and avatar are always
     * overwritten; gender is set only for "male" or "female"; birthday only when it parses as
     * MM/dd/yyyy. Example: "07/04/1990" becomes that date, while "1990" throws ParseException and
     * leaves the birthday unchanged.
     */
    protected void applyFacebookProfile(final String loginProvider, final String id, final JSONObject profile) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SignUpDialog.this.loginProvider = loginProvider;

                SignUpDialog.this.setName(profile.optString("name"));
                if (TextUtils.equals(loginProvider, "facebook")) {
                    // Facebook avatars are built from the user id instead of a profile field;
                    // other providers read "avatar" from the profile.
                    SignUpDialog.this.setAvatarUrl("http://graph.facebook.com/" + id + "/picture?width=999");
                } else {
                    SignUpDialog.this.setAvatarUrl(profile.optString("avatar"));
                }

                String gender = profile.optString("gender");
                if (TextUtils.equals(gender, "male")) {
                    SignUpDialog.this.setGender("male");
                } else if (TextUtils.equals(gender, "female")) {
                    SignUpDialog.this.setGender("female");
                }

                String birthday = profile.optString("birthday");
                if (!TextUtils.isEmpty(birthday)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    Date date = null;
                    try {
                        date = sdf.parse(birthday);
                    } catch (ParseException e) {

                    }
                    if (date != null) {
                        SignUpDialog.this.setBirthday(date);
                    }
                }

                // These flags report whether each field is non-empty after the merge, so a value
                // that was already there before the Facebook login also counts as filled.
                boolean nameFill = !TextUtils.isEmpty(SignUpDialog.this.getName());
                boolean avatarFill = !TextUtils.isEmpty(SignUpDialog.this.getAvatarUrl());
                boolean birthdayFill = SignUpDialog.this.getBirthday() != null;
                boolean genderFill = !TextUtils.isEmpty(SignUpDialog.this.getGender());

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name_auto_fill", nameFill ? "1" : "0");
                params.put("avatar_auto_fill", avatarFill ? "1" : "0");
                params.put("birthday_auto_fill", birthdayFill ? "1" : "0");
                params.put("gender_auto_fill", genderFill ? "1" : "0");

                Analytics.getInstance().track("sign_up.profile.facebook.success", params, false);
            }
        });
    }

    /**
     * Getter of avatarSource
     */
    public String getAvatarSource() {
        return avatarSource;
    }

    /**
     * Reads the view directly and assumes onCreateDialog has created it; the setters below instead
     * skip the view when it is null.
     */
    public String getName() {
        return nicknameInput.getText().toString();
    }

    public void setName(final String name) {
        if (nicknameInput != null) {
            nicknameInput.setText(name);
        }
    }

    public String getEmail() {
        return emailInput.getText().toString();
    }

    public void setEmail(final String email) {
        if (emailInput != null) {
            emailInput.setText(email);
        }
    }

    public String getGender() {
        return gender;
    }

    /**
     * The gender field holds the code and the input only a label: any non-empty code other than
     * "male" shows the female label, and an empty or null code clears the text.
     */
    public void setGender(final String gender) {
        this.gender = gender;
        if (genderInput != null) {
            String genderLabel = "";
            if (!TextUtils.isEmpty(gender)) {
                genderLabel = "male".equals(gender) ? getString(R.string.t_male) : getString(R.string.t_female);
            }
            genderInput.setText(genderLabel);
        }
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setPassword(final String text) {
        if (passwordInput != null) {
            passwordInput.setText(text);
        }
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * Needs an attached activity for the date pattern resource. A null date clears the field but
     * leaves the earlier text in birthdayInput, and submitSignUp validates that text.
     */
    public void setBirthday(final Date birthday) {
        this.birthday = birthday;
        final String pattern = this.getActivity().getString(R.string.p_birthday);
        if (birthday != null && birthdayInput != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            birthdayInput.setText(formatter.format(birthday));
        }
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    /**
     * The URL or local path is stored even when the view is missing, and the image is loaded only
     * for a non-empty value.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (!TextUtils.isEmpty(this.avatarUrl) && this.avatarView != null) {
            ImageLoader.load(this.avatarView, this.avatarUrl, null);
        }
    }

    protected Random getRandom() {
        if (this.random == null) {
            this.random = new Random();
        }
        return this.random;
    }

    /**
     * Item 0 starts a camera capture into a new file in the app's image directory (request 250),
     * item 1 opens the gallery picker (request 251); both start the avatar timer, which
     * onActivityResult stops only on success.
     */
    protected void showPhotoPicker() {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.photo_taker_selector_source)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        switch (i) {
                            case 0: // pick camera
                                // nextInt may be negative, giving names such as "img-42.jpg"; a
                                // leftover file with the same name is deleted so the capture
                                // starts fresh.
                                int rand = SignUpDialog.this.getRandom().nextInt();
                                String filename = "img" + rand + ".jpg";
                                File photoFile = new File(StorageManager.getInstance().getImageDir(), filename);
                                if (photoFile.exists()) {
                                    photoFile.delete();
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                intent.putExtra("return-data", false);
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                SignUpDialog.this.startActivityForResult(intent, 250);
                                // Kept after starting the capture so onActivityResult, or a
                                // recreated dialog via photoPath, can find the image.
                                SignUpDialog.this.photoFile = photoFile;

                                SignUpDialog.this.trackFocusDuration(true, avatarCameraStart, "sign_up.profile.avatar.camera", "avatar_duration");

                                break;
                            case 1: // pick album
                                Intent picker = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                SignUpDialog.this.startActivityForResult(picker, 251);

                                SignUpDialog.this.trackFocusDuration(true, avatarAlbumStart, "sign_up.profile.avatar.album", "avatar_duration");

                                break;
                        }
                    }
                })
                .show();

        // Focus is cleared while the chooser opens, so the field that had it stops its focus
        // timing.
        this.clearFormFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A canceled camera or gallery result falls through to the
        // Facebook callback manager without changing the avatar.
        if (requestCode == 250) {
            if (-1 == resultCode && this.photoFile != null) {
                this.setAvatarFromPath(this.photoFile.getPath());
                this.avatarSource = "take_avatar_from_camera";

                this.trackFocusDuration(false, avatarCameraStart, "sign_up.profile.avatar.camera", "avatar_duration");
                return;
            }
        } else if (requestCode == 251) {
            if (-1 == resultCode) {
                Uri mImageUri = data.getData();
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column; with no cursor, no column or no row, uri stays null and
                // setAvatarFromPath ignores it, though the source and timing are still recorded.
                Cursor cursor = this.getActivity().getContentResolver().query(mImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                String uri = null;
                if (cursor != null) {
                    try {
                        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column >= 0 && cursor.moveToFirst()) {
                            uri = cursor.getString(column);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                this.setAvatarFromPath(uri);
                this.avatarSource = "take_avatar_from_album";

                this.trackFocusDuration(false, avatarAlbumStart, "sign_up.profile.avatar.album", "avatar_duration");
                return;
            }
        }
        // Every result not consumed above, including the Facebook login activity's, goes to the
        // callback manager so Facebook callbacks can fire.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty paths are ignored; otherwise the avatar is set on the UI thread, which the caller may
     * not be on.
     */
    public void setAvatarFromPath(final String path) {
        if (!TextUtils.isEmpty(path)) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignUpDialog.this.setAvatarUrl(path);
                }
            });
        }
    }

    /**
     * Clearing focus first ends the gender focus timing and lets the next tap refocus the field
     * and open the picker again; indexes other than 0 and 1 change nothing.
     */
    protected void showGenderPicker() {
        this.clearFormFocus();
        new MaterialDialog.Builder(this.getActivity())
                .items(R.array.gender_selector_source)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        switch (i) {
                            case 0: // male
                                SignUpDialog.this.setGender("male");
                                break;
                            case 1: // female
                                SignUpDialog.this.setGender("female");
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Both the focus and click listeners call this, so a picker already on screen is not opened a
     * second time.
     */
    protected void showBirthdayPicker() {
        if (this.datePickerDialog == null || !this.datePickerDialog.isShowing()) {
            this.clearFormFocus();

            Resources resources = this.getActivity().getResources();
            final int maxAge = resources.getInteger(R.integer.maximum_age);
            final int minAge = resources.getInteger(R.integer.minimum_age);

            final Calendar calendar = Calendar.getInstance();
            // The picker starts at the current birthday, or 25 years before today when none is
            // set.
            if (this.birthday != null) {
                calendar.setTime(this.birthday);
            } else {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 25);
            }

            // The listener writes into the same Calendar, so the chosen date keeps the time of day
            // from that Calendar before setBirthday formats it.
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    SignUpDialog.this.setBirthday(calendar.getTime());
                }
            };
            this.datePickerDialog = new DatePickerDialog(this.getActivity(), listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            // The latest selectable date is today moved back minAge years; the earliest is January
            // 1 of the year maxAge years before that latest date. Any Throwable while setting
            // bounds is printed and the picker still opens.
            try {
                // set min and max boundaries
                Date oldestDate = new Date();
                oldestDate.setYear(oldestDate.getYear() - minAge);
                Date youngestDate = new Date(oldestDate.getYear() - maxAge, 0, 1);
                this.datePickerDialog.getDatePicker().setMaxDate(oldestDate.getTime());
                this.datePickerDialog.getDatePicker().setMinDate(youngestDate.getTime());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            this.datePickerDialog.show();
        }
    }

    /**
     * Offline submits stop with a network toast before validation. Otherwise name, gender and
     * birthday text must be non-empty and the password at least the configured minimum length;
     * failures are shown together in one toast, one per line, and logged, while success posts a
     * SignUpEvent and dismisses the dialog.
     */
    protected void submitSignUp() {
        final String nickName = this.nicknameInput.getText().toString();
        final String password = this.passwordInput.getText().toString();
        final String gender = this.getGender();
        final String birthday = this.birthdayInput.getText().toString();
        final String avatar = this.getAvatarUrl();
        final Boolean avatar_fill = false;

        if (!ConnectivityUtils.isOnline()) {
            this.showErrorResource(R.string.t_bad_network);
            return;
        }

        Resources resources = this.getActivity().getResources();
        List<String> errors = new ArrayList<String>();

        boolean hasNameError = false;
        boolean hasPasswordError = false;
        boolean hasGenderError = false;
        boolean hasBirthdayError = false;

        if (TextUtils.isEmpty(nickName)) {
            hasNameError = true;
            errors.add(resources.getString(R.string.e_invalid_username));
        }
        if (TextUtils.isEmpty(password) || password.length() < resources.getInteger(R.integer.minimum_password_size)) {
            hasPasswordError = true;
            errors.add(resources.getString(R.string.e_invalid_password));
        }
        if (TextUtils.isEmpty(gender)) {
            hasGenderError = true;
            errors.add(resources.getString(R.string.e_invalid_gender));
        }
        if (TextUtils.isEmpty(birthday)) {
            hasBirthdayError = true;
            errors.add(resources.getString(R.string.e_invalid_birthday));
        }
        if (errors.size() > 0) {
            // Seconds since onCreate, truncated by integer division.
            final long profileDuration = (System.currentTimeMillis() - this.startTime) / 1000;
            this.showToast(TextUtils.join("\n", errors));

            HashMap<String, String> params = new HashMap<String ,String>();
            params.put("name_error", hasNameError ? "1" : "0");
            params.put("password_error", hasPasswordError ? "1" : "0");
            params.put("gender_error", hasGenderError ? "1" : "0");
            params.put("birthday_error", hasBirthdayError ? "1" : "0");
            params.put("profile_duration", "" + profileDuration);

            Analytics.getInstance().track("sign_up.profile.continue.error", params, true);
        } else {
            final long profileDuration = (System.currentTimeMillis() - this.startTime) / 1000;
            HashMap<String, String> params = new HashMap<String ,String>();

            params.put("email_fill", TextUtils.isEmpty(this.getEmail()) ? "0" : "1");
            params.put("avatar_fill", TextUtils.isEmpty(this.getAvatarUrl()) ? "0" : "1");
            params.put("profile_duration", "" + profileDuration);

            Analytics.getInstance().track("sign_up.profile.continue.valid", params, true);

            // Subscribers to SignUpEvent receive the values here; the dialog is dismissed right
            // after posting.
            SignUpEvent event = new SignUpEvent(this.getAvatarUrl(), this.getAvatarSource(), this.getName(),
                    this.getPassword(), this.getGender(), this.getBirthday(), this.loginProvider, this.getEmail());
            EventBus.getDefault().post(event);

            this.dismiss();
        }
    }

    /**
     * Uses the dialog window's decor view, so this does nothing before the dialog has a window.
     */
    protected void clearFormFocus() {
        // clear current focus view
        Dialog dialog = this.getDialog();
        View rootView = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        if (rootView != null) {
            View currentView = rootView.findFocus();
            if (currentView != null) {
                currentView.clearFocus();
            }
        }
    }
}
