/*
 * Shows a dialog docked at the bottom in place of the soft keyboard, while the chat input keeps
 * focus. newInstance keeps the size, panel kind, chat id, input and listener in plain fields.
 * onCreate dismisses a dialog recreated without its input, and onStart sizes and pins the window.
 * onCreateView builds either an emoji grid that types into the input or three buttons that open
 * CreateContentActivity for the chat and then close the panel.
 */
package co.s12e.one.activities.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * A panel in the keyboard's place at the bottom of the screen: the emoji panel types into the
 * chat's text input; the media panel starts a post (image, link, poll) to the chat.
 */
public class ChatPanelDialog extends DialogFragment {
    public static final int EMOJI_PANEL = 1;
    public static final int MEDIA_PANEL = 2;

    /** Told which kind of post the media panel starts. */
    public interface ChatPanelListener {
        void onLinkCreate();

        void onPollCreate();

        void onImageCreate();
    }

    /**
     * Plain fields rather than fragment arguments: a fragment the system recreates gets defaults
     * here (input null, panelType 0), which onCreate and onCreateView must handle.
     */
    private int keyboardHeight;
    private int panelType;
    private String chatId;
    private EditText input;
    private ChatPanelListener listener;

    /**
     * keyboardHeight in px (0 when not known yet); chatId is the chat posts go to; listener may be
     * null.
     */
    public static ChatPanelDialog newInstance(int keyboardHeight, int panelType, String chatId, EditText input, ChatPanelListener listener) {
        ChatPanelDialog dialog = new ChatPanelDialog();
        dialog.keyboardHeight = keyboardHeight;
        dialog.panelType = panelType;
        dialog.chatId = chatId;
        dialog.input = input;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Dismissed with state loss allowed because this can run while state is being restored.
        if (input == null) {
            // restored without its chat screen's views: nothing to type into
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // When the keyboard has not been measured, 250 dp is used: at density 2.0 that is 500
            // px. Once measured, the panel matches the keyboard's height.
            int height = keyboardHeight > 0 ? keyboardHeight
                    : (int) (250 * getResources().getDisplayMetrics().density);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // No dimming, so the chat above stays fully visible while the panel is up.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // the chat's input keeps the focus and the keyboard
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any type other than MEDIA_PANEL, including the 0 of a recreated dialog, gets the emoji
        // panel.
        return panelType == MEDIA_PANEL ? createMediaPanel() : createEmojiPanel();
    }

    private View createEmojiPanel() {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Two parallel arrays: the adapter shows texts[i] and the click maps position back to
        // emojicons[i], so both must keep one order.
        final Emojicon[] emojicons = new Emojicon[Emojicon.PEOPLE.length];
        String[] texts = new String[emojicons.length];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(Emojicon.PEOPLE[i]);
            texts[i] = emojicons[i].getEmoji();
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEmojiconClicked(emojicons[position]);
            }
        });
        // Height 0 with weight 1 lets the grid take all the height the backspace button, at weight
        // 0, leaves.
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button backspace = new Button(getActivity());
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as emoji taps: a host activity that implements the library's listener
                // handles the deletion; otherwise it is made in the input directly.
                if (getActivity() instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
                    ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                } else {
                    EmojiconsFragment.backspace(input);
                }
            }
        });
        panel.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        return panel;
    }

    private void onEmojiconClicked(Emojicon emojicon) {
        // an activity that takes the emoji (the emoji library's contract) types it itself
        if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
            ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
        } else {
            // Types into the input given to newInstance, at its cursor.
            EmojiconsFragment.input(input, emojicon);
        }
    }

    private View createMediaPanel() {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER);
        addMediaButton(panel, R.string.chat_panel_image, CreateContentActivity.CATEGORY_IMAGE);
        addMediaButton(panel, R.string.chat_panel_link, CreateContentActivity.CATEGORY_LINK);
        addMediaButton(panel, R.string.chat_panel_poll, CreateContentActivity.CATEGORY_POLL);
        return panel;
    }

    private void addMediaButton(LinearLayout panel, int label, final String category) {
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. Any category other than image or link counts as a
                // poll.
                if (listener != null) {
                    if (CreateContentActivity.CATEGORY_IMAGE.equals(category)) {
                        listener.onImageCreate();
                    } else if (CreateContentActivity.CATEGORY_LINK.equals(category)) {
                        listener.onLinkCreate();
                    } else {
                        listener.onPollCreate();
                    }
                }
                // The new post goes to this chat through the "contextId" extra. The category picks
                // the kind of post, and dismiss keeps the panel from staying on top of the new
                // screen.
                Intent intent = new Intent(getActivity(), CreateContentActivity.getActivityClass());
                intent.setAction(CreateContentActivity.ACTION_CREATE);
                intent.addCategory(category);
                intent.putExtra("contextId", chatId);
                startActivity(intent);
                dismiss();
            }
        });
        // Width 0 with weight 1 each makes the three buttons share the row equally.
        panel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
