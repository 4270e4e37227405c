/*
 * Address-book step of sign-up. On continue, submit loads the current user's contacts
 * synchronously and turns them into a JSON array stored in AuthSession.contactsJson; finishSubmit
 * then reports step 2. The pass button finishes without storing anything. Only the implicit
 * no-argument constructor exists, so the listener has to be assigned through its public field for
 * the step to be reported.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.session.UserSession;
import co.s12e.one.core.ipc.BroadcastDispatcher;
import co.s12e.one.core.perf.PerformanceTimer;
import co.s12e.one.logging.Logger;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.service.AddressBookService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendPage extends BaseSignUpFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentView.findViewById(R.id.pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        finishSubmit();
                        Analytics.getInstance().track("sign_up.upload_address_book.skip", null, true);
                    }
                });
            }
        });
    }

    @Override
    public boolean isInputValid() {
        // No input is needed on this page, so it always reports valid.
        return true;
    }

    @Override
    public int getStep() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.find_friend_page;
    }

    @Override
    public void onShown() {
        Analytics.getInstance().track("sign_up.upload_address_book", null, false);
    }

    @Override
    public void submit() {
        // Contacts are loaded on the calling thread before finishSubmit, so the step is reported
        // only after the JSON is built.
        stopButtonAnimation();
        AuthSession.getInstance().contactsJson = buildContactsJson();
        finishSubmit();
        Analytics.getInstance().track("sign_up.upload_address_book.continue", null, true);
    }

    /**
     * Emits one object per non-empty phone number, keyed name and phone: a contact with numbers
     * "123" and "" gives one entry. A null contact list yields "[]" and sends no broadcast; an
     * empty list still sends UPLOAD_FRIENDS.
     */
    public String buildContactsJson() {
        JSONArray array = new JSONArray();
        String ownerId = UserSession.getInstance().getUserId();
        PerformanceTimer timer = new PerformanceTimer();
        timer.start("sync");
        List<AddressBookContact> contacts = AddressBookService.loadContacts(ownerId);
        timer.stop("sync");
        // The log records load time under sync and the contact count under num, which is 0 when
        // the list is null.
        timer.put("num", contacts != null ? contacts.size() : 0);
        Logger.getInstance().info("performance", "address_book %s", timer);

        if(contacts != null) {
            for(AddressBookContact contact : contacts) {
                for(AddressBookPhoneNumber number : contact.phoneNumbers) {
                    if(!TextUtils.isEmpty(number.fullNumber)) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", contact.name);
                            object.put("phone", number.fullNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                }
            }
            BroadcastDispatcher.sendAction("co.s12e.one.actions.UPLOAD_FRIENDS");
        }
        return array.toString();
    }
}
