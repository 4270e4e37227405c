/*
 * Shows the poll question from a PollOptionsHelper and forwards taps on it to the helper.
 * setHelper moves the property callback from the old helper to the new one, and every change
 * notification re-runs apply to rewrite the question text. The options RecyclerView is only
 * exposed; other code fills it.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.PollOptionsHelper;

/**
 * The binding of res/layout/fragment_create_poll.xml (written by hand; generated in a real build):
 * the question text shows helper.question, a tap on it edits the question.
 */
public class FragmentCreatePollBinding extends ViewsOnlyBinding {
    public final TextView questionText;
    public final RecyclerView optionsRecycler;
    private PollOptionsHelper helper;

    private final Observable.OnPropertyChangedCallback changed = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public FragmentCreatePollBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        questionText = root.findViewById(R.id.question_text);
        optionsRecycler = root.findViewById(R.id.options_recycler);
        // The listener reads the helper field at tap time, so a later setHelper takes effect
        // without a new listener; with no helper, a tap does nothing.
        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper != null) {
                    helper.onQuestionClicked();
                }
            }
        });
    }

    public PollOptionsHelper getHelper() {
        return helper;
    }

    public void setHelper(PollOptionsHelper helper) {
        if (this.helper != null) {
            this.helper.removeOnPropertyChangedCallback(changed);
        }
        this.helper = helper;
        if (helper != null) {
            helper.addOnPropertyChangedCallback(changed);
        }
        // Applied at once, so the question updates on binding and not only on the next change.
        apply();
    }

    private void apply() {
        // A null helper clears the question text instead of leaving the old one.
        questionText.setText(helper == null ? null : helper.getQuestion());
    }
}
