/*
 * Binds one chat thread row to a ChatThreadItemModel by registering its own property callback on
 * the model, so any change re-runs apply. apply copies the name, message text, time and unread
 * text into the row. A tap anywhere on the row calls the model's onClick. setModel keeps exactly
 * one registration, on the current model.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.MainPage.ChatThreadItemModel;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/chat_thread_item.xml (written by hand; generated in a real build):
 * variable model, a ChatThreadItemModel; the row follows the model's changes.
 */
public class ChatThreadItemBinding extends ViewsOnlyBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final TextView messageText;
    public final TextView timeText;
    public final TextView unreadText;
    private ChatThreadItemModel model;

    /**
     * The property id is ignored: every change rewrites all four text views.
     */
    private final Observable.OnPropertyChangedCallback modelChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public ChatThreadItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        messageText = root.findViewById(R.id.message_text);
        timeText = root.findViewById(R.id.time_text);
        unreadText = root.findViewById(R.id.unread_text);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    model.onClick();
                }
            }
        });
    }

    public ChatThreadItemModel getModel() {
        return model;
    }

    public void setModel(ChatThreadItemModel model) {
        // The callback is removed from the previous model first, so a model this row no longer
        // shows cannot keep rewriting it.
        if (this.model != null) {
            this.model.removeOnPropertyChangedCallback(modelChanged);
        }
        this.model = model;
        if (model != null) {
            model.addOnPropertyChangedCallback(modelChanged);
        }
        // Applied at once, so the row shows the new model without waiting for a change event.
        apply();
    }

    private void apply() {
        // A null model leaves the old texts in place rather than clearing them.
        if (model == null) {
            return;
        }
        nameText.setText(model.getName());
        messageText.setText(model.getMessageText());
        timeText.setText(model.getTimeText());
        unreadText.setText(model.getUnreadText());
    }
}
