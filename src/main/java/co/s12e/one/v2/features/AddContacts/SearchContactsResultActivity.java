/*
 * Shows a list of users handed over through an intent and opens a profile when one is tapped.
 * createIntent serializes each User to JSON and packs the whole array into one string extra.
 * onCreate injects the activity, inflates the layout, then populateList parses that string back
 * into Users and gives them to a RecyclerView adapter. Each row binding gets a UserItemPresenter
 * built once per view holder and injected through the activity component. A tap comes back to
 * onUserClicked, which opens the profile screen and closes this one.
 */
package co.s12e.one.v2.features.AddContacts;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.SearchContactsResultActivityBinding;
import co.s12e.one.databinding.SearchContactsResultItemBinding;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.json.UserJsonConverter;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchContactsResultActivity extends BaseActivity implements UserItemPresenter.UserClickListener {
    /**
     * Users keep their list order in the JSON array; an empty list still yields a valid "[]"
     * extra.
     */
    public static Intent createIntent(Context context, List<User> userList) {
        Intent intent = new Intent(context, SearchContactsResultActivity.class);
        JSONArray jsonArray = new JSONArray();
        for (User user : userList) {
            jsonArray.put(UserJsonConverter.toJson(user));
        }
        // The key must match the one read back in populateList.
        intent.putExtra("extra_users", jsonArray.toString());
        return intent;
    }

    private SearchContactsResultActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        binding = DataBindingUtil.setContentView(this, R.layout.search_contacts_result_activity);
        populateList(binding.recyclerView);
        initUi();
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserClicked(User user) {
        startActivity(ProfileInfoActivity.createUserEntryIntent(this, user));
        // Finishing here takes the results screen off the back stack, so leaving the profile does
        // not return to it.
        finish();
    }

    private void populateList(RecyclerView recyclerView) {
        ContactsAdapter adapter = new ContactsAdapter(getComponent(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        if (intent.hasExtra("extra_users")) {
            // An unparsable extra leaves this empty array in place, so the conversion below sees
            // no users rather than failing on bad text. Without the extra at all, the adapter
            // keeps its initial empty list and shows no rows.
            JSONArray jsonArray = new JSONArray();
            try {
                jsonArray = new JSONArray(intent.getStringExtra("extra_users"));
            } catch (JSONException ignored) {

            }
            List<User> userList = null;
            try {
                userList = UserJsonConverter.fromJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.setUsers(userList);
            // The adapter was attached before the users arrived, so it must be told its data
            // changed.
            adapter.notifyDataSetChanged();
        }
    }

    private void initUi() {
        showHomeUp();
    }

    private static class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the activity component, not a presenter; it is used to inject each new
         * UserItemPresenter.
         */
        private ActivityComponent presenter;
        private List<User> users;
        private UserItemPresenter.UserClickListener listener;

        public ContactsAdapter(ActivityComponent presenter, UserItemPresenter.UserClickListener clickListener) {
            this.presenter = presenter;
            this.listener = clickListener;
            // Starting with an empty list lets getItemCount return 0 before setUsers is called.
            this.users = new ArrayList<>();
        }

        public void setUsers(List<User> users) {
            // Keeps the caller's list reference; the caller must notify the adapter afterwards.
            this.users = users;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            SearchContactsResultItemBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(viewGroup.getContext()),
                    R.layout.search_contacts_result_item,
                    viewGroup,
                    false);
            return new BindingViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            BindingViewHolder viewHolder = (BindingViewHolder) holder;
            User user = users.get(i);
            // A presenter is built and injected only the first time a holder is bound; on
            // recycling, the existing presenter just takes the new user and keeps its listener and
            // injected members.
            if (viewHolder.binding.getPresenter() == null) {
                UserItemPresenter presenter = new UserItemPresenter(listener, user);
                this.presenter.inject(presenter);
                viewHolder.binding.setPresenter(presenter);
            } else {
                viewHolder.binding.getPresenter().setUser(user);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private static class BindingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can reach the row's presenter.
         */
        SearchContactsResultItemBinding binding;

        public BindingViewHolder(SearchContactsResultItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
