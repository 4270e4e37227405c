/*
 * Runs the name-and-avatar step of sign-up. The name comes from the text field, and the avatar
 * comes from the camera, the gallery or a value already in AuthSession; each source ends in
 * loadAvatarFromPath, which sets avatarUrl on the UI thread and shows the image. submit copies
 * both values into AuthSession and then either finishes the step or, when no avatar is set, opens
 * the photo dialog in its required form. That form's skip button finishes the step without an
 * avatar. onShown restores earlier values from the session each time the page appears.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.StorageManager;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.view.activity.BaseFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.Random;

public class SetProfilePage extends BaseSignUpFragment {
    private SESimpleDraweeView avatarView;

    /**
     * Holds either a local file path or a remote URL, whichever was loaded last; submit copies it
     * into AuthSession as is.
     */
    private String avatarUrl;
    /**
     * The file the camera was asked to write to; it is set when a capture starts and read when
     * result 250 arrives.
     */
    private File avatarFile = null;


    public SetProfilePage() {
    }

    public SetProfilePage(StepListener signUpArgs) {
        super(signUpArgs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        avatarView = (SESimpleDraweeView) contentView.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the optional form of the dialog, which has no title and
                // no skip button.
                showAvatarDialog(false);
            }
        });
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
        // The view may not exist yet when this is called; the URL is still kept and reaches the
        // session on submit.
        if (!TextUtils.isEmpty(avatarUrl) && avatarView != null)
            ImageLoader.load(avatarView, avatarUrl, null);
    }

    /**
     * required adds a title and a skip button. Only the skip button finishes the step from here;
     * choosing a source only starts the matching picker.
     */
    protected void showAvatarDialog(final boolean required) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.titleColor(getResources().getColor(R.color.secondary_text))
                .title(required ? getString(R.string.sign_up_upload_dialog_title_text) : null)
                .negativeText(required ? getString(R.string.sign_up_skip_btn_text) : null)
                .items(R.array.photo_taker_selector_source)
                .itemsColor(getResources().getColor(R.color.text_dark));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                switch (position) {
                    case 0:
                        // A random int gives the name, for example "img" + -1234 + ".jpg" =
                        // img-1234.jpg. An existing file with that name is deleted first so the
                        // camera writes a fresh one.
                        String fileName = "img" + new Random().nextInt() + ".jpg";
                        File photoFile = new File(StorageManager.getInstance().getImageDir(), fileName);
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        // Request code 250 marks a camera capture in onActivityResult, and
                        // avatarFile is set right after so the result handler can find the image.
                        startActivityForResult(intent, 250);
                        avatarFile = photoFile;
                        Analytics.getInstance().track(required ? "sign_up.set_name.avatar_dialog.camera" : "sign_up.set_name.avatar.camera", null, false);
                        break;

                    case 1:
                        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 251 marks a gallery pick; its result carries a content URI
                        // that is resolved to a file path below.
                        startActivityForResult(intent, 251);
                        Analytics.getInstance().track(required ? "sign_up.set_name.avatar_dialog.album" : "sign_up.set_name.avatar.album", null, false);
                        break;

                    default:
                        break;

                }
                // Runs for any item, so the keyboard closes while the chosen app opens.
                BaseFragment.hideKeyboard(getActivity(), contentView.getWindowToken());
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finishSubmit();
                Analytics.getInstance().track("sign_up.set_name.avatar_dialog.skip", null, false);
            }
        });

        builder.show();
        Analytics.getInstance().track("sign_up.set_name.avatar", null, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 250) {
            // -1 is the value of Activity.RESULT_OK; a cancelled capture leaves the avatar
            // unchanged.
            if (-1 == resultCode) {
                if (avatarFile != null) {
                    loadAvatarFromPath(avatarFile.getPath());
                }
            }

        } else if (requestCode == 251) {
            if (-1 == resultCode) {
                Uri usedPhotoUri = data.getData();
                ContentResolver resolver = getActivity().getContentResolver();
                // Asks the media provider for the file-path column of the picked image.
                Cursor usedPhotoCursor = resolver.query(usedPhotoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                if (usedPhotoCursor != null) {
                    String usedFilePath = null;
                    try {
                        // An empty cursor or a missing column leaves the path null, and
                        // loadAvatarFromPath then does nothing.
                        if (usedPhotoCursor.moveToFirst()) {
                            int usedFilePathPos = usedPhotoCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            if (usedFilePathPos >= 0) {
                                usedFilePath = usedPhotoCursor.getString(usedFilePathPos);
                            }
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading it throws.
                        usedPhotoCursor.close();
                    }
                    loadAvatarFromPath(usedFilePath);
                }
            }
        }
    }

    public void loadAvatarFromPath(final String path) {
        if (!TextUtils.isEmpty(path)) {
            // Switches to the UI thread before touching the view; an empty or null path is
            // ignored.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAvatarUrl(path);
                }
            });
        }
    }


    @Override
    public int getStep() {
        // Equals the adapter position of the following page: this page is at 4 and SetBirthdayPage
        // at 5.
        return 5;
    }

    @Override
    public boolean isInputValid() {
        // Uses the length of the untrimmed text, so spaces count. The valid range is 1 up to the
        // maximum_name_input_size resource.
        final int length = editText.getText().length();
        return length > 0 &&
                length <= getResources().getInteger(R.integer.maximum_name_input_size);
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_profile_page;
    }

    @Override
    public void onShown() {
        // Values may have been filled earlier, for example from the Facebook profile in
        // SignUpActivity or by an earlier submit of this page.
        String avatarInit = AuthSession.getInstance().avatarUrl;
        if (!TextUtils.isEmpty(avatarInit)) {
            loadAvatarFromPath(avatarInit);
        }

        String nameInit = AuthSession.getInstance().name;
        if (!TextUtils.isEmpty(nameInit)) {
            editText.setText(nameInit);
            // Puts the cursor at the end of the restored name.
            editText.setSelection(nameInit.length());
        }
        Analytics.getInstance().track("sign_up.set_name", null, false);
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        Analytics.getInstance().track("sign_up.set_name.back", null, true);
    }

    @Override
    public void submit() {
        // Stored before the branch, so the session holds the name even when the avatar dialog is
        // shown instead of finishing.
        AuthSession.getInstance().avatarUrl = avatarUrl;
        AuthSession.getInstance().name = editText.getText().toString();

        // With no avatar, the required dialog is shown. Picking a photo there does not finish the
        // step, so submit must run again once the photo has loaded.
        if (TextUtils.isEmpty(avatarUrl)) {
            showAvatarDialog(true);
        } else {
            finishSubmit();
        }

    }

    @Override
    public void finishSubmit() {
        super.finishSubmit();
        Analytics.getInstance().track("sign_up.set_name.next", null, false);
    }
}
