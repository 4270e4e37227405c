package co.s12e.one.v2.feed.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.network.VoteContentRequest;

/**
 * Shows one content (a FeedItem): its author and time on top, the body in between (each subclass
 * builds its own body), a poll's answers, and the expiration and comment count below. createView builds the views
 * once; bind fills them for an item and can be called again with a newer one.
 */
public abstract class ContentView {
    protected Context context;
    protected LinearLayout root;
    protected TextView authorText;
    protected TextView timeText;
    protected LinearLayout body;
    protected LinearLayout answers;
    protected TextView footerText;
    protected FeedItem item;
    protected int position;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        context = parent != null ? parent.getContext() : inflater.getContext();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(12);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        authorText = newText(16);
        authorText.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(authorText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = newText(12);
        header.addView(timeText);
        root.addView(header);

        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, dp(8), 0, dp(8));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        createBody(body);

        answers = new LinearLayout(context);
        answers.setOrientation(LinearLayout.VERTICAL);
        root.addView(answers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerText = newText(12);
        root.addView(footerText);
        return root;
    }

    public void bind(int position, FeedItem item) {
        this.position = position;
        this.item = item;
        Content content = item.getContent();
        authorText.setText(item.getHeaderText());
        timeText.setText(item.getTimeText());
        CharSequence expiration = item.getExpirationText();
        CharSequence comments = item.getCommentCountText();
        StringBuilder footer = new StringBuilder();
        if (!TextUtils.isEmpty(expiration)) {
            footer.append(expiration);
        }
        if (!TextUtils.isEmpty(comments)) {
            if (footer.length() > 0) {
                footer.append("  ·  ");
            }
            footer.append(comments).append(" \uD83D\uDCAC");
        }
        footerText.setText(footer);
        footerText.setVisibility(footer.length() > 0 ? View.VISIBLE : View.GONE);
        item.bindPosition(root, position);
        bindBody(content);
        bindAnswers(content);
    }

    /**
     * A poll's answers under any view's body: one button per answer with its votes (a one-option
     * poll is a yes/no question about its option). Tapping one votes, once (the chosen answer is
     * marked), unless the poll has ended, is the user's own or can't be answered.
     */
    protected void bindAnswers(final Content content) {
        answers.removeAllViews();
        if (content.type != Content.Type.POLL) {
            answers.setVisibility(View.GONE);
            return;
        }
        answers.setVisibility(View.VISIBLE);
        Content.PollData poll = content.getPollData();
        boolean canVote = poll.selectedOption == Content.POLL_SELECTION_NONE && !content.isExpired()
                && !item.isMine() && !item.isReadOnly();
        if (poll.options.size() == 1) {
            Content.PollOption option = poll.options.get(0);
            if (option.type == Content.PollOptionType.TEXT && !TextUtils.isEmpty(option.content)) {
                TextView text = newText(16);
                text.setText(option.content);
                answers.addView(text);
            } else if (option.type == Content.PollOptionType.IMAGE && !showsImages() && !TextUtils.isEmpty(option.content)) {
                ImageView image = newImage(160);
                answers.addView(image);
                loadImage(image, option.content);
            }
            addAnswer(content, "\uD83D\uDC4E  " + option.voteCount, Content.POLL_SELECTION_NO, poll.selectedOption, canVote, null);
            addAnswer(content, "\uD83D\uDC4D  " + option.voteCountForOption2, Content.POLL_SELECTION_YES, poll.selectedOption, canVote, null);
        } else {
            for (int i = 0; i < poll.options.size(); i++) {
                Content.PollOption option = poll.options.get(i);
                String label = option.type == Content.PollOptionType.IMAGE ? "#" + (i + 1) : option.content;
                addAnswer(content, label + "  (" + option.voteCount + ")", i + 1, poll.selectedOption, canVote, option.color);
            }
        }
    }

    private void addAnswer(final Content content, String label, final int answer, int selected, boolean canVote, String color) {
        Button button = new Button(context);
        button.setText(answer == selected ? "\u2714 " + label : label);
        button.setAllCaps(false);
        if (!TextUtils.isEmpty(color)) {
            try {
                button.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // a colour of another form: the default one
            }
        }
        button.setEnabled(canVote);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < answers.getChildCount(); i++) {
                    answers.getChildAt(i).setEnabled(false);
                }
                App.getInstance().getRequestQueue().enqueue(new VoteContentRequest(content.id, answer));
            }
        });
        answers.addView(button);
    }

    public View getView() {
        return root;
    }

    /** Whether the body already shows the content's pictures. */
    protected boolean showsImages() {
        return false;
    }

    /** Adds the body's views to the given group (called once, by createView). */
    protected abstract void createBody(LinearLayout body);

    /** Fills the body's views for a content. */
    protected abstract void bindBody(Content content);

    /** The text a content shows: a post's text, a poll's question, a link's title or URL. */
    protected static String textOf(Content content) {
        switch (content.type) {
            case IMAGE:
            case TEXT:
                return content.getImageData().text;
            case POLL:
                return content.getPollData().question;
            case LINK: {
                Content.LinkData link = content.getLinkData();
                return !TextUtils.isEmpty(link.description) ? link.description
                        : !TextUtils.isEmpty(link.title) ? link.title : link.url;
            }
            case CHAT:
                return ((Content.ChatData) content.getData()).text;
            default:
                return "";
        }
    }

    /** The body text as this view shows it (subclasses mark their kind). */
    protected String decorate(String text) {
        return text;
    }

    protected TextView newText(int sp) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return text;
    }

    protected ImageView newImage(int heightDp) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp)));
        return image;
    }

    /** Shows the picture at url (a web address or a local file) in view. */
    protected void loadImage(ImageView view, String url) {
        view.setTag(url);
        ImageLoader.load(view, url, null);
    }

    protected int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
