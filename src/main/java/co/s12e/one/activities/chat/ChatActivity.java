package co.s12e.one.activities.chat;

import android.content.Intent;
import android.os.Bundle;

import co.s12e.one.common.DeprecatedActivity;

/**
 * The chat thread screen: shows ChatPage for the chat in extra "contactId", scrolled to the item
 * in extra "messageId" if given. Messages go out through BaseActivity.sendMessage.
 */
public class ChatActivity extends DeprecatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChatPage keeps its chat id only in a field, so a restored page is replaced too.
        showChat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showChat(intent);
    }

    private void showChat(Intent intent) {
        ChatPage page = ChatPage.newInstance(intent.getStringExtra("contactId"),
                intent.getStringExtra("messageId"), false);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        showHomeUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
