/*
 * Base class for the create fragments that CreateContentActivity places and reads. onCreate
 * injects dependencies, turns on the options menu and records creationTime. onPause clears the
 * current screen name. collectDraft returns the draft field, which is null unless a subclass sets
 * it.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.os.Bundle;

import co.s12e.one.App;
import co.s12e.one.common.ScreenName;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.view.activity.BaseFragment;

public class CreateContentBaseFragment extends BaseFragment {
    protected long creationTime = 0;
    protected ContentDraft draft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent().inject(this);

        setHasOptionsMenu(true);

        creationTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().setCurrentScreen((ScreenName) null);
    }

    public ContentDraft collectDraft() {
        return draft;
    }
}
