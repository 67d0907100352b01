/*
 * Feeds a list of podcast category DTOs into a RecyclerView on the watch. onCreateViewHolder
 * inflates an empty container, and the view holder adds a podcast item view built in code and
 * wired to the adapter's item listener. onBindViewHolder then hands each DTO, with its position,
 * to that view. Position 0 is reported as the header view type and every other position as an
 * item.
 */
package com.lorvozo.rds.wear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.view.RDSAppWearPodcastItemView;
import com.solterix.rds.library.model.PodcastCategoryDTO;

import java.util.List;

public class RDSAppWearPodcastAdapter extends RecyclerView.Adapter<RDSAppWearPodcastAdapter.RDSAppWearPodcastViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context context;
    private List<PodcastCategoryDTO> list;
    private RDSAppWearPodcastItemView.RDSAppWearPodcastItemListener itemListener = null;

    /**
     * Inner, non-static holder: it reads the adapter's context and itemListener, so every new item
     * view gets the listener that was passed to the adapter's constructor.
     */
    class RDSAppWearPodcastViewHolder extends RecyclerView.ViewHolder {

        RDSAppWearPodcastItemView podcastItemView = null;

        public RDSAppWearPodcastViewHolder(View itemView) {
            super(itemView);

            podcastItemView = new RDSAppWearPodcastItemView(context);
            podcastItemView.setListener(itemListener);
            podcastItemView.setTag(100);

            // The cast needs the root of empty_layout_container to be a RelativeLayout; any other
            // root throws ClassCastException here.
            RelativeLayout relativeLayout = (RelativeLayout)itemView;
            relativeLayout.addView(podcastItemView);
        }

        public void updateUi(PodcastCategoryDTO dto, int type) {
            if (podcastItemView != null) {
                podcastItemView.updateUi(dto, type);
            }
        }
    }

    public RDSAppWearPodcastAdapter(Context ctx, List<PodcastCategoryDTO> list, RDSAppWearPodcastItemView.RDSAppWearPodcastItemListener itemListener) {
        this.list = list;
        this.context = ctx;
        this.itemListener = itemListener;
    }
    @Override
    public RDSAppWearPodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout_container, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) inflatedView.getLayoutParams();
        // Both branches set zero margins, so header and item containers are laid out alike and
        // differ only in view type.
        if (viewType == TYPE_HEADER) {
            //Header
            params.setMargins(0,0,0,0);
        }
        else {
            //Item
            params.setMargins(0, 0, 0, 0);
        }
        inflatedView.setLayoutParams(params);
        return new RDSAppWearPodcastViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RDSAppWearPodcastViewHolder holder, int position) {
        if (holder != null) {
            PodcastCategoryDTO dto = list.get(position);
            // The position itself goes in as updateUi's type argument, the same value
            // getItemViewType compares with 0.
            holder.updateUi(dto, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows and never reaches list.get
        // in onBindViewHolder.
        if (list != null) {
            return list.size();
        }
        else {
            return 0;
        }
    }

    public void updateList(List<PodcastCategoryDTO> list) {
        // Only swaps the reference; rows already bound keep their old data until the RecyclerView
        // binds them again.
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header: with 5 categories, position 0 gives TYPE_HEADER and
        // positions 1 to 4 give TYPE_ITEM.
        if (position == 0) {
            return TYPE_HEADER;
        }
        else {
            return TYPE_ITEM;
        }
    }
}
