/*
 * Holds its own list of WebFile results, which the caller fills with addItems and empties with
 * clear. Neither method notifies the RecyclerView, so the caller must refresh it after changing
 * the list. Each bound tile loads getThumbnailOrSource at half scale. A tap records the pick's
 * source, tracks its one-based position, returns the file as the activity's result and finishes
 * the activity.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.tracking.ImageSourceTracker;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The GIFs found by the search, in a grid. A tap returns the GIF to the screen that started the
 * search, as SearchImageFragment does for images ("return_result", RESULT_OK).
 */
public class GifSearchAdapter extends RecyclerView.Adapter<GifSearchAdapter.GifHolder> {
    private final BaseActivity activity;
    private final List<WebFile> items = new ArrayList<>();

    /**
     * Filled by component.inject when a component is passed in; otherwise it stays null and onPick
     * falls back to Analytics.getInstance().
     */
    protected Analytics analytics;

    public GifSearchAdapter(BaseActivity activity, ActivityComponent component) {
        this.activity = activity;
        if (component != null) {
            component.inject(this);
        }
    }

    public void clear() {
        items.clear();
    }

    public void addItems(List<? extends WebFile> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_image_search_result, parent, false);
        return new GifHolder(view);
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        final WebFile file = items.get(position);
        ImageLoader.load(holder.image, ImageRequestBuilder.newBuilder()
                .setScale(0.5F)
                .enableResize()
                .setUrl(file.getThumbnailOrSource())
                .build());
        // The position is copied into a final local so the click listener can use it; it is the
        // position at bind time.
        final int index = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPick(file, index);
            }
        });
    }

    private void onPick(WebFile file, int position) {
        ImageSourceTracker.record(file.getSource(), file.getThumbnail());
        HashMap<String, String> params = new HashMap<>();
        // One-based for tracking: the first GIF in the grid is sent as "1".
        params.put("gif_index", "" + (position + 1));
        (analytics != null ? analytics : Analytics.getInstance()).track("web_image_search.gif", params, true);
        Intent intent = new Intent();
        // The WebFile itself goes into the extra, so it must be Parcelable or Serializable for
        // putExtra to accept it.
        intent.putExtra("return_result", file);
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing closes the search screen right after the pick, and the starting screen
        // receives RESULT_OK with this intent.
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        final SESimpleDraweeView image;

        GifHolder(View itemView) {
            super(itemView);
            // The item layout must have an R.id.image_view whose type is assignable to
            // SESimpleDraweeView, because findViewById's generic return is cast to it.
            image = itemView.findViewById(R.id.image_view);
        }
    }
}
