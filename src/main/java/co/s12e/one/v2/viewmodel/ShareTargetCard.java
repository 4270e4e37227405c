package co.s12e.one.v2.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;
import android.view.View;

import co.s12e.one.v2.features.AddContacts.AddContactsActivity;

/**
 * One way to invite friends on the add-contacts screen (the address book, a messenger, other
 * apps): its label and icon, and a tap that hands over to the target.
 */
public class ShareTargetCard extends BaseObservable {
    private AddContactsActivity.ShareTarget shareTarget;

    public ShareTargetCard(AddContactsActivity.ShareTarget shareTarget) {
        this.shareTarget = shareTarget;
    }

    public AddContactsActivity.ShareTarget getShareTarget() {
        return shareTarget;
    }

    public void setShareTarget(AddContactsActivity.ShareTarget shareTarget) {
        this.shareTarget = shareTarget;
        notifyChange();
    }

    public String getLabel(Context context) {
        return shareTarget.getLabel(context);
    }

    public Drawable getIcon(Context context) {
        return shareTarget.getIcon(context);
    }

    public void onClick(View view) {
        shareTarget.onClick2(view);
    }
}
