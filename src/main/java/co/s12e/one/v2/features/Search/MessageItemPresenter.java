/*
 * Supplies a message row's title, subtitle and avatar from its ChatMessage; each getter returns an
 * empty string or null when no message is bound or the field it reads is missing.
 */
package co.s12e.one.v2.features.Search;

import co.s12e.one.v2.model.ChatMessage;

/**
 * A chat message found by the search: who sent it and its text.
 */
public class MessageItemPresenter extends ResultRowPresenter<ChatMessage> {

    public MessageItemPresenter(SearchContentActivity.SearchResultAdapter.OnItemClickListener listener, int position) {
        super(listener, position, SearchResultItem.TYPE_MESSAGE);
    }

    @Override
    public String getTitle() {
        if (data == null) {
            return "";
        }
        // The sender comes first. With no sender, the title falls back to the in-app receiver's
        // name, and with neither it is empty.
        if (data.sender != null) {
            return data.sender.name;
        }
        return data.inappReceiver != null ? data.inappReceiver.getName() : "";
    }

    @Override
    public String getSubtitle() {
        return data == null || data.body == null ? "" : data.body;
    }

    @Override
    public String getAvatarUrl() {
        return data == null || data.sender == null ? null : data.sender.avatar;
    }
}
