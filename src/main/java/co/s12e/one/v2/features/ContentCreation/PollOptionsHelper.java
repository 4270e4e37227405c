package co.s12e.one.v2.features.ContentCreation;

import android.databinding.BaseObservable;

/**
 * The poll editor's question (binding variable "helper" of fragment_create_poll): the layout shows
 * it and a tap on it asks the listener to edit it.
 */
public class PollOptionsHelper extends BaseObservable {
    private final PollOptionsListener listener;
    private String question;

    public PollOptionsHelper(PollOptionsListener listener) {
        this.listener = listener;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
        notifyChange();
    }

    public void onQuestionClicked() {
        listener.editQuestion();
    }

    public interface PollOptionsListener {
        void editQuestion();
    }
}
