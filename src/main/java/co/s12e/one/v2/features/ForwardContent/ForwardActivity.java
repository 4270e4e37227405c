/*
 * Lets the user pick an installed app to send a text message to, or pass the share on to this
 * app's own forwarding screen. The static factories build the launch intent with the extras
 * "message" and "action", plus "ContentID" when a content item is forwarded. onCreate reads those
 * extras and queries the installed ACTION_SEND text/plain handlers. It filters them by a package
 * whitelist chosen from the action, moves this app's own entry first and shows the list in a grid.
 * A tap either sends the message straight to the chosen activity and finishes, or opens
 * ForwardContentActivity under request code 3999 and returns its result to the caller; each tap is
 * logged with the target package.
 */
package co.s12e.one.v2.features.ForwardContent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.ChatCreationIntents;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.core.config.AppConfigHolder;

import com.calleren.android.ui_library.adapter.SimpleListAdapter;

import rx.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class ForwardActivity extends BaseActivity {

    /**
     * Package ids of the app's build variants; the filter always adds all three together, so
     * whichever variant is installed can appear as a target.
     */
    private static final String PACKAGE_NAME = "co.s12e.one";

    private static final String PACKAGE_NAME_DEV = "co.s12e.one.dev";

    private static final String PACKAGE_NAME_STG = "co.s12e.one.stg";

    /**
     * Values of the "action" extra; filterByAllowedPackages, readIntentExtras and shareToTarget
     * compare them as strings, so changing a literal changes which targets appear and what gets
     * logged.
     */
    private static final String ACTION_SHARE_FROM_WHITELIST_ONLY = "share from whitelist";

    private static final String ACTION_SHARE_FROM_WHITELIST_AND_ONE = "share from whitelist and our app";

    private static final String ACTION_SHARE_ONLY_FROM_ONE = "share only from our app";

    /**
     * Builds the message from the content type and the sharer's name, with a link made of the
     * configured web URL, "pub/" and the content id; e.g. id "42" makes the link end in "pub/42".
     * Returns null when the type is none of the four handled here, because message then stays
     * null, so callers must check for null. PRIVATE and INVITE content gets the action that shows
     * only this app. PUBLIC content gets the action that shows the whitelist plus this app. Any
     * other privacy sets no action extra.
     */
    public static Intent createForwardIntent(Context context, Content content) {
        Intent intent = null;
        Resources resources = context.getResources();
        // A current user must exist here, because its name goes into every message.
        User user = LocationProvider.getInstance().getCurrentUser();
        String url = AppConfigHolder.getInstance().getWebUrl() + "pub/" + content.id;

        String name = user.name;
        String message = null;
        switch (content.type) {
            case TEXT:
                message = resources.getString(R.string.f_forward_by_app_text, name, url);
                break;
            case LINK:
                message = resources.getString(R.string.f_forward_by_app_link, name, url);
                break;
            case IMAGE:
                message = resources.getString(R.string.f_forward_by_app_image, name, url);
                break;
            case POLL:
                message = resources.getString(R.string.f_forward_by_app_poll, name, url);
                break;
        }

        if (!TextUtils.isEmpty(message)) {
            intent = new Intent(context, ForwardActivity.class);
            intent.setAction(AnalyticsEvents.ForwardIntents.ACTION);
            intent.putExtra("message", message);
            intent.putExtra("ContentID", content.id);

            switch (content.privacy) {
                case PRIVATE:
                case INVITE:
                    intent.putExtra("action", ACTION_SHARE_ONLY_FROM_ONE);
                    break;
                case PUBLIC:
                    intent.putExtra("action", ACTION_SHARE_FROM_WHITELIST_AND_ONE);
                    break;
            }
        }

        return intent;
    }

    /**
     * Carries no "ContentID" extra, so contentId stays null on the opened screen. The action is
     * stored as given, and readIntentExtras maps it to one of the three constants later.
     */
    public static Intent createShareIntent(Context context, String message, String action) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.setAction(AnalyticsEvents.ForwardIntents.ACTION);
        intent.putExtra("message", message);
        intent.putExtra("action", action);
        return intent;
    }

    /**
     * Filled from the launch extras by readIntentExtras; action stays null when the "action" extra
     * is absent.
     */
    protected String contentId;
    protected String message;
    protected String action;

    protected GridView gridView;
    protected SimpleListAdapter adapter;
    protected Analytics eventLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_forward);

        getComponent().inject(this);

        // The extras must be read before setupAdapter, because the target list depends on action.
        // setupAdapter must run before initViews, because setupGridView attaches the adapter.
        readIntentExtras();
        setupAdapter();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current only while it is visible; onPause clears it.
        App.getInstance().setCurrentScreen(ScreenName.FORWARD);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setCurrentScreen(null);
    }

    protected void setupAdapter() {
        adapter = new SimpleListAdapter();

        // Blocks the calling thread until the background query emits its single list, so the grid
        // has its items before it is first shown.
        ArrayList<ResolveInfo> items = new ArrayList<>(loadShareTargets(this, action).toBlocking().first());

        // Every item in the list is a ResolveInfo, so this one delegate renders all grid cells
        // through bindItemView.
        adapter.registerDelegate(ResolveInfo.class, new SimpleListAdapter.ItemRenderDelegate() {
            @Override
            public View onRenderItem(int position, Object item, View recycledView, ViewGroup parent) {
                return bindItemView((ResolveInfo) item, recycledView, parent);
            }
        });

        adapter.setItems(items);
    }

    /**
     * Runs the query through RealmExecutor and emits one list: the activities that accept
     * ACTION_SEND of text/plain in the default category. The list is kept to the packages allowed
     * for the action, with this app's own entry moved to the front.
     */
    public static Observable<List<ResolveInfo>> loadShareTargets(final Context context, final String action) {
        return RealmExecutor.submit(new Callable<List<ResolveInfo>>() {
            @Override
            public List<ResolveInfo> call() throws Exception {

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("text/plain");


                List<ResolveInfo> data = context.getPackageManager().queryIntentActivities(intent, 0);
                // Copied into an ArrayList because moveOwnAppToFront removes and inserts entries
                // in place.
                data = new ArrayList(data);
                data = filterByAllowedPackages(data, action);
                data = moveOwnAppToFront(data, context);

                return data;
            }
        });
    }

    /**
     * Moves the first entry whose package equals the running app's package to index 0 and keeps
     * the rest in order; e.g. [A, B, own, C] becomes [own, A, B, C]. Entries from other build
     * variants stay where they are, and a list without the own entry comes back unchanged.
     */
    private static List<ResolveInfo> moveOwnAppToFront(List<ResolveInfo> data, Context context) {
        int foundPosition = -1;
        int i = 0;

        for (i = 0; i < data.size(); i++) {
            ResolveInfo info = data.get(i);
            if (info.activityInfo.packageName.equals(context.getPackageName())) {
                foundPosition = i;
                break;
            }
        }

        if (foundPosition != -1) {
            ResolveInfo target = data.get(foundPosition);
            data.remove(foundPosition);

            data.add(0, target);
        }

        return data;
    }

    /**
     * Null or empty input is returned as is, not copied. A null or unknown action keeps the plain
     * whitelist, as ACTION_SHARE_FROM_WHITELIST_ONLY does. The output keeps the input order.
     */
    public static List<ResolveInfo> filterByAllowedPackages(List<ResolveInfo> allResolveInfo, String action) {
        if (allResolveInfo == null || allResolveInfo.size() == 0) {
            return allResolveInfo;
        }

        List<ResolveInfo> result = new ArrayList<ResolveInfo>();

        // A fresh map is built on every call, so the changes made for one action never carry into
        // the next call.
        HashMap<String, String> knownTargets = new HashMap<String, String>();
        populateKnownTargets(knownTargets);

        // Null is mapped before the switch, because switching on a null String throws a
        // NullPointerException.
        switch (action == null ? ACTION_SHARE_FROM_WHITELIST_ONLY : action) {
            case ACTION_SHARE_FROM_WHITELIST_ONLY: {
                break;
            }
            case ACTION_SHARE_FROM_WHITELIST_AND_ONE: {
                // Adds the app's variants on top of the base whitelist.
                knownTargets.put(PACKAGE_NAME, PACKAGE_NAME);
                knownTargets.put(PACKAGE_NAME_DEV, PACKAGE_NAME_DEV);
                knownTargets.put(PACKAGE_NAME_STG, PACKAGE_NAME_STG);
                break;
            }
            case ACTION_SHARE_ONLY_FROM_ONE: {
                // Drops the base whitelist, so only the app's own variants can pass.
                knownTargets.clear();

                knownTargets.put(PACKAGE_NAME, PACKAGE_NAME);
                knownTargets.put(PACKAGE_NAME_DEV, PACKAGE_NAME_DEV);
                knownTargets.put(PACKAGE_NAME_STG, PACKAGE_NAME_STG);
                break;
            }
        }

        for (ResolveInfo info : allResolveInfo) {
            String packageName = info.activityInfo.packageName;
            // Packages missing from the map are dropped.
            if (knownTargets.containsKey(packageName)) {
                String mainActivityName = knownTargets.get(packageName);

                // a value other than the package name restricts the match to that activity
                if (!packageName.equals(mainActivityName)) {
                    // The activity name is compared ignoring case, so only that one activity of
                    // the package is kept and its other share activities are not.
                    if (mainActivityName.equalsIgnoreCase(info.activityInfo.name)) {
                        result.add(info);
                    }
                } else {
                    result.add(info);
                }
            }
        }

        return result;
    }

    /**
     * Fills the base whitelist. Keys are package ids. A value equal to its key admits every
     * matching activity of that package. The two entries whose value is a class name admit only
     * that activity.
     */
    private static void populateKnownTargets(HashMap<String, String> knownTargets) {
        //whatsapp
        knownTargets.put("com.whatsapp", "com.whatsapp");

        //wechat
        knownTargets.put("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

        //line
        knownTargets.put("jp.naver.line.android", "jp.naver.line.android");

        //kakaotalk
        knownTargets.put("com.kakao.talk", "com.kakao.talk");

        //Path
        knownTargets.put("com.path.paperboy", "com.path.paperboy");

        //Facebook Messenger
        knownTargets.put("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");

        //Kik
        knownTargets.put("kik.android", "kik.android");

        //Skype
        knownTargets.put("com.skype.raider", "com.skype.raider");

        //Viber
        knownTargets.put("com.viber.voip", "com.viber.voip");

        //Tango
        knownTargets.put("com.sgiggle.production", "com.sgiggle.production");

        //Snapchat
        knownTargets.put("com.snapchat.android", "com.snapchat.android");


    }


    /**
     * Keeps only the activities named in a fixed two-entry map of package to activity class,
     * compared ignoring case. Unlike filterByAllowedPackages, no entry here admits a whole
     * package. Null or empty input is returned as is.
     */
    public static List<ResolveInfo> filterByKnownTargets(List<ResolveInfo> allResolveInfo) {
        if (allResolveInfo == null || allResolveInfo.size() == 0) {
            return allResolveInfo;
        }

        List<ResolveInfo> knownTargets = new ArrayList<ResolveInfo>();

        HashMap<String, String> whitelist = new HashMap<String, String>();

        //wechat
        whitelist.put("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

        //Facebook Messenger
        whitelist.put("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");

        for (ResolveInfo info : allResolveInfo) {
            ActivityInfo activity = info.activityInfo;
            // containsKey is checked first, so get never returns null before equalsIgnoreCase is
            // called.
            if (whitelist.containsKey(activity.packageName) && whitelist.get(activity.packageName).equalsIgnoreCase(activity.name))
                knownTargets.add(info);
        }

        return knownTargets;
    }

    /**
     * Each extra is read only when its key is present, so an absent key leaves the field null.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if (extras.containsKey("ContentID")) {
            contentId = extras.getString("ContentID");
        }

        if (extras.containsKey("message")) {
            message = extras.getString("message");
        }

        if (extras.containsKey("action")) {
            String actionString = extras.getString("action");
            // Null and any unrecognised string reach whitelist only through the default label;
            // e.g. "foo" becomes ACTION_SHARE_FROM_WHITELIST_ONLY. An absent key leaves action
            // null, which filterByAllowedPackages treats the same way.
            switch (actionString == null ? ACTION_SHARE_FROM_WHITELIST_ONLY : actionString) {
                case ACTION_SHARE_FROM_WHITELIST_ONLY:
                default: {
                    action = ACTION_SHARE_FROM_WHITELIST_ONLY;
                    break;
                }
                case ACTION_SHARE_ONLY_FROM_ONE: {
                    action = ACTION_SHARE_ONLY_FROM_ONE;
                    break;
                }
                case ACTION_SHARE_FROM_WHITELIST_AND_ONE: {
                    action = ACTION_SHARE_FROM_WHITELIST_AND_ONE;
                    break;
                }
            }

        }
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        setupGridView();
    }

    /**
     * The adapter must already be built, because both the click handler and setAdapter use it.
     */
    protected void setupGridView() {
        setTitle(R.string.p15_title);
        showHomeUp();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which keeps the order produced by
                // loadShareTargets.
                ResolveInfo item = (ResolveInfo) adapter.getItem(position);
                shareToTarget(item);
            }
        });

        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back; any other item goes to the superclass, and its answer
        // is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Reuses the recycled view when the grid passes one and inflates listitem_forward otherwise.
     * The icon and label are loaded from the PackageManager on every bind.
     */
    protected View bindItemView(ResolveInfo item, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.listitem_forward, parent, false);
        }

        final PackageManager packageManager = getPackageManager();
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        TextView textView = (TextView) view.findViewById(R.id.text_view);

        Drawable icon = item.loadIcon(packageManager);
        CharSequence title = item.loadLabel(packageManager);

        imageView.setImageDrawable(icon);
        textView.setText(title);

        return view;
    }

    /**
     * Only the exact running package takes the in-app path. It looks up the content by contentId
     * and opens ForwardContentActivity with the content's type and id under request 3999. Any
     * other target gets an ACTION_SEND intent carrying message, and this screen finishes at once
     * with RESULT_OK.
     */
    protected void shareToTarget(final ResolveInfo target) {
        String appPackageName = getPackageName();
        String targetPackage = target.activityInfo.packageName;

        //handle own application package
        if (appPackageName.equals(targetPackage)) {

            Content content = ContentRepository.getInstance().getContent(contentId);
            Intent intent = new Intent(ForwardActivity.this, ForwardContentActivity.class);
            intent.setAction(ChatCreationIntents.ACTION_CREATE_CHAT);
            intent.putExtra("ContentViewType", content.type.intValue());
            intent.putExtra("ContentID", content.id);
            startActivityForResult(intent, 3999);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The component is set explicitly, so the chosen activity opens directly and no
            // chooser is shown.
            intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            setResult(Activity.RESULT_OK);
            finish();
        }

        // Logging runs on both paths, on the external path after finish has been requested.
        // share_type is added only for the two actions that include this app, so whitelist-only
        // shares log just the provider.
        HashMap extras = new HashMap();
        extras.put("provider", targetPackage);
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_SHARE_FROM_WHITELIST_AND_ONE: {
                    extras.put("share_type", "content");
                    break;
                }
                case ACTION_SHARE_ONLY_FROM_ONE: {
                    extras.put("share_type", "invitation");
                    break;
                }
            }
        }
        eventLogger.track("content.share.provider", extras, true);

    }

    protected void finishWithResult(int result, Intent payload) {
        setResult(result, payload);
        finish();
    }

    /**
     * Request 3999 comes from the in-app path of shareToTarget; its result code and data are
     * passed unchanged to this screen's caller. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3999:
                finishWithResult(resultCode, data);
                break;
        }
    }
}
