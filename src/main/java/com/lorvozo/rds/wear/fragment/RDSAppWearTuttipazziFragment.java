/*
 * Shows the tuttipazzi section as a vertical list of podcast categories, reusing the podcast
 * adapter and row listener, and forwards row taps as play or image requests to the shared fragment
 * listener. create inflates the layout and calls lookupUI, which sets up the RecyclerView once;
 * updateUI relies on that because it uses the view unguarded. Each update puts a title-only
 * category at the front of the tuttipazzi list and gives that same list to the adapter, built on
 * first use and refreshed later. Rows call back into the two listener methods, which play a
 * category's first episode or ask for its archive image.
 */
package com.lorvozo.rds.wear.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.adapter.RDSAppWearPodcastAdapter;
import com.lorvozo.rds.wear.view.RDSAppWearPodcastItemView;
import com.solterix.rds.library.model.PodcastCategoryDTO;
import com.solterix.rds.library.model.PodcastItemDTO;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;

public class RDSAppWearTuttipazziFragment extends RDSAppWearFragment implements RDSAppWearPodcastItemView.RDSAppWearPodcastItemListener {


    /**
     * Same value as on the podcast screen, so image ids from both screens have the same form and
     * both pass the substring check in updateImageUI.
     */
    private static final String IMAGE_CONTEXT = "podcast";

    private RecyclerView wearPodcastRecyclerView;

    public RDSAppWearTuttipazziFragment(Context context) {
        super(context);
    }

    public RDSAppWearTuttipazziFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSAppWearTuttipazziFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RDSAppWearTuttipazziFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void create(Context context)
    {
        super.create (context);


        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets lookupUI find the RecyclerView in this hierarchy.
        inflater.inflate(R.layout.fragment_tuttipazzi, this, true);

        lookupUI();
    }

    protected void lookupUI()
    {
        super.lookupUI();

        View v = this.getRootView();

        if (null != v)
        {
            if (null == wearPodcastRecyclerView)
            {
                wearPodcastRecyclerView = v.findViewById(R.id.wearPodcastRecyclerView);
                // Set only on the first successful lookup, because of the null guard above.
                wearPodcastRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
    }

    /*
    * UPDATE UI
    */
    public void updateUI(RDSWearDataUpdateDTO dataUpdate)
    {
        super.updateUI(dataUpdate);


        // In-place change: [catA, catB] becomes [title header, catA, catB], and that list object
        // becomes the adapter's data.
        if (null != dataUpdate && null != dataUpdate.getTuttipazzi())
        {
            // header item carrying only the section title
            PodcastCategoryDTO podcastCategoryTitle = new PodcastCategoryDTO();

            podcastCategoryTitle.setTitle(getResources().getString(R.string.section_tuttipazzi_title));

            dataUpdate.getTuttipazzi().add (0, podcastCategoryTitle );


            RDSAppWearPodcastAdapter adapter = (RDSAppWearPodcastAdapter)wearPodcastRecyclerView.getAdapter();

            if (null == adapter)
            {
                wearPodcastRecyclerView.setAdapter (adapter = new RDSAppWearPodcastAdapter(this.getContext(), dataUpdate.getTuttipazzi(), this));
            }
            else
            {
                adapter.updateList(dataUpdate.getTuttipazzi());
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            // A missing update or missing tuttipazzi list only logs; the adapter, if any, keeps
            // showing its previous rows.
            Log.e(TAG, "no items");
        }
    }

    public void updateImageUI (Bitmap bitMap, String imageId)
    {
        super.updateImageUI (bitMap, imageId);

        // Because the prefix is "podcast", an id such as "podcast_7" triggers a full redraw of
        // this list.
        if (null != bitMap && null != imageId && -1 != imageId.indexOf(IMAGE_CONTEXT))
        {


            if (null != wearPodcastRecyclerView)
            {
                RDSAppWearPodcastAdapter adapter = (RDSAppWearPodcastAdapter)wearPodcastRecyclerView.getAdapter();
                // Before the first tuttipazzi update there is no adapter and no row to redraw.
                if (null != adapter)
                    adapter.notifyDataSetChanged();
            }

        }
    }

    ////////////////////////////////////////
    /// RDSAppWearPodcastItem interface ///
    ////////////////////////////////////////

    @Override
    public void onRDSAppWearPodcastItem(PodcastCategoryDTO category)
    {
        Log.d(TAG, "onRDSAppWearPodcastItem");

        // Categories without episodes are ignored, so get(0) is only reached on a non-empty list.
        if (null != category && null != category.getData() && 0 < category.getData().size())
        {
            PodcastItemDTO item = category.getData().get(0);

            if (null != listener)
            {
                // Same argument order as the podcast screen but with the tuttipazzi section title;
                // the category's archive image is the artwork.
                listener.onRDSAppWearFragmentSingleAudio(item, this.getResources().getString(R.string.section_tuttipazzi_title), item.getCategoryTitle(), item.getPost_title(), category.getArchiveImage());
            }
        }
    }

    @Override
    public void onRDSAppWearPodcastItemImage(PodcastCategoryDTO category)
    {
        Log.d(TAG, "onRDSAppWearPodcastItemImage");

        // An image is requested only when the category has episodes and, below, an archive image;
        // otherwise nothing is sent.
        if (null != category && null != category.getData() && 0 < category.getData().size())
        {
            // Keyed by category, so a category value of 7 gives "podcast_7", the same form the
            // podcast screen produces.
            String imageId = IMAGE_CONTEXT + "_" + category.getCategory();

            RDSWearImageRequestDTO requestDTO = new RDSWearImageRequestDTO();

            if (null != category.getArchiveImage()) {
                requestDTO.setImageUrl(category.getArchiveImage());
                requestDTO.setImageContext(IMAGE_CONTEXT);
                requestDTO.setImageId(imageId);
                // 60 * 2 gives 120, as on the other screens.
                requestDTO.setMaxSize(60 * 2);

                if (null != listener)
                    listener.onRDSAppWearFragmentRequestImage(requestDTO);
            }
        }
    }

}
