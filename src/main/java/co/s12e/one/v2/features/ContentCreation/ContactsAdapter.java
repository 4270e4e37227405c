/*
 * Holds two id lists that the screen sets separately; each setter replaces its list and calls
 * reload. reload looks up the app ids followed by the address-book ids on a pool thread, then
 * swaps the result into the adapter on the main thread. A generation counter ensures only the
 * latest lookup's answer is applied. Rows are plain centered TextViews built in code.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.ContactStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of a draft, as a row of names (the preview's recipient strip): the app contacts
 * and address-book contacts with the given ids, looked up in the contact store.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {
    private final Activity activity;
    private final List<String> appContactIds = new ArrayList<>();
    private final List<String> addressBookContactIds = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    /**
     * Each reload increments this counter. A finished lookup whose number no longer matches was
     * overtaken by a newer one and is discarded. For example, setting both lists in quick
     * succession starts loads 1 and 2; if load 1 finishes last, it is ignored.
     */
    private int reloadGeneration;

    public ContactsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setAppContactIds(List<String> ids) {
        appContactIds.clear();
        // A null list clears the recipients of that kind instead of failing.
        if (ids != null) {
            appContactIds.addAll(ids);
        }
        reload();
    }

    public void setAddressBookContactIds(List<String> ids) {
        addressBookContactIds.clear();
        if (ids != null) {
            addressBookContactIds.addAll(ids);
        }
        reload();
    }

    private void reload() {
        final int generation = ++reloadGeneration;
        // The ids are copied here, on the calling thread, so the background task never reads the
        // lists that the setters clear and refill.
        final List<String> ids = new ArrayList<>(appContactIds);
        ids.addAll(addressBookContactIds);
        new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected List<Contact> doInBackground(Void... params) {
                try {
                    // A null answer or any runtime failure from the store yields an empty list, so
                    // the strip shows no names instead of crashing.
                    List<Contact> found = ContactStore.getContacts(ids).toBlocking().first();
                    return found == null ? new ArrayList<Contact>() : found;
                } catch (RuntimeException e) {
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<Contact> found) {
                // onPostExecute runs on the main thread and compares its number with the counter
                // as it stands now, not as it was when the task started.
                if (generation != reloadGeneration) {
                    return;
                }
                contacts.clear();
                contacts.addAll(found);
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(activity);
        name.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        name.setPadding(16, 8, 16, 8);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Contact contact = contacts.get(position);
        // A contact without a name shows its id instead.
        String name = contact.getName();
        ((TextView) holder.itemView).setText(name == null ? contact.id : name);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
