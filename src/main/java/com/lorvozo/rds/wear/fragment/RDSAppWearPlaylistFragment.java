/*
 * Shows the playlist section as a vertical list on the watch and turns row taps into play and
 * image requests for the shared fragment listener. create inflates the layout and calls lookupUI,
 * which wires the RecyclerView once; updateUI must run only after that, because it uses the view
 * without a null check. Each update trims the first entry, puts an empty header item in front and
 * hands that same list to the adapter, which is built on the first call and refreshed afterwards.
 * Rows call back into the two listener methods, and image ids built here as "playlist_<objId>" are
 * what updateImageUI later matches to redraw.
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
import com.lorvozo.rds.wear.adapter.RDSAppWearPlaylistAdapter;
import com.lorvozo.rds.wear.view.RDSAppWearPlaylistItemView;
import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;

public class RDSAppWearPlaylistFragment extends RDSAppWearFragment implements RDSAppWearPlaylistItemView.RDSAppWearPlaylistItemListener {


    /**
     * Prefix of every image id requested here, and the substring updateImageUI looks for in
     * incoming ids.
     */
    private static final String IMAGE_CONTEXT = "playlist";

    private RecyclerView wearPlaylistRecyclerView;


    public RDSAppWearPlaylistFragment(Context context) {
        super(context);
    }

    public RDSAppWearPlaylistFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSAppWearPlaylistFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RDSAppWearPlaylistFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void create(Context context)
    {
        super.create (context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this view the parent, so the lookup that follows
        // can find the RecyclerView.
        inflater.inflate(R.layout.fragment_playlist, this, true);

        lookupUI();
    }

    protected void lookupUI()
    {
        super.lookupUI();

        // getRootView returns the topmost view of the hierarchy this view sits in, so the id
        // search covers more than this fragment's own layout.
        View v = this.getRootView();

        if (null != v)
        {
            // The null guard keeps repeated lookups from replacing the layout manager of a list
            // already on screen.
            if (null == wearPlaylistRecyclerView)
            {
                wearPlaylistRecyclerView = v.findViewById(R.id.wearPlaylistRecyclerView);
                wearPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
    }

    public void updateUI(RDSWearDataUpdateDTO dataUpdate)
    {
        super.updateUI(dataUpdate);

        // The list is edited in place and then shared with the adapter, so the caller's DTO holds
        // the header afterwards. Example: [on-air song, A, B] becomes [A, B] and then [header, A,
        // B]; [A, B] with A not on air becomes [header, A, B].
        if (null != dataUpdate && null != dataUpdate.getPlaylist())
        {
            // drop the first item when it is empty or the one currently on air
            if (null != dataUpdate.getPlaylist() && !dataUpdate.getPlaylist().isEmpty())
            {
                PlaylistItemDTO item = dataUpdate.getPlaylist().get(0);

                if (null == item || (null == item.getArtist() && null == item.getTitle() && null == item.getTrack()) || item.isOnAir()) {
                    // Only index 0 is checked; an empty or on-air entry further down stays in the
                    // list.
                    dataUpdate.getPlaylist().remove(0);
                }
            }

            // placeholder item for the header row
            PlaylistItemDTO headerItem = new PlaylistItemDTO();
            // The header is inserted after the trim, so it always ends up at index 0 and is never
            // the entry removed above.
            dataUpdate.getPlaylist().add(0, headerItem);



            RDSAppWearPlaylistAdapter adapter = (RDSAppWearPlaylistAdapter)wearPlaylistRecyclerView.getAdapter();

            if (null == adapter)
            {
                // The adapter gets the list itself and this fragment as item listener, so row taps
                // and image needs come back to the methods below.
                wearPlaylistRecyclerView.setAdapter (adapter = new RDSAppWearPlaylistAdapter(this.getContext(), dataUpdate.getPlaylist(), this));
            }
            else
            {
                adapter.updateList(dataUpdate.getPlaylist());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateImageUI (Bitmap bitMap, String imageId)
    {
        super.updateImageUI (bitMap, imageId);

        // Any id containing "playlist" anywhere passes, such as "playlist_42"; the bitmap is not
        // kept here, only a redraw of every row is triggered.
        if (null != bitMap && null != imageId && -1 != imageId.indexOf(IMAGE_CONTEXT))
        {

            if (null != wearPlaylistRecyclerView)
            {
                RDSAppWearPlaylistAdapter adapter = (RDSAppWearPlaylistAdapter)wearPlaylistRecyclerView.getAdapter();
                // Before the first playlist update there is no adapter and no row to redraw.
                if (null != adapter)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    ////////////////////////////////////////
    /// RDSAppWearPlaylistItem interface ///
    ////////////////////////////////////////

    @Override
    public void onRDSAppWearPlaylistItem(PlaylistItemDTO item)
    {
        Log.d(TAG, "onRDSAppWearPlaylistItem");

        // The header row has no item.
        if (null != listener && null != item)
        {
            // The thumbnail wins when present and the medium cover is the fallback, the same
            // choice made for the row image request below.
            String imageHref = (null == item.getCover_thumb() ? item.getCover_medium() : item.getCover_thumb());

            // Passes the section title, then track title and artist, plus the chosen cover URL.
            listener.onRDSAppWearFragmentSingleAudio(item, this.getResources().getString(R.string.section_playlist_title), item.getTitle(), item.getArtist(), imageHref);
        }
    }

    @Override
    public void onRDSAppWearPlaylistItemImage(PlaylistItemDTO item)
    {
        Log.d(TAG, "onRDSAppWearPlaylistItemImage");

        if (null != item)
        {
            // With objId 42 the id is "playlist_42", which carries the prefix updateImageUI checks
            // for.
            String imageId = IMAGE_CONTEXT + "_" + item.getObjId();

            RDSWearImageRequestDTO requestDTO = new RDSWearImageRequestDTO();

            requestDTO.setImageUrl((null == item.getCover_thumb() ? item.getCover_medium() : item.getCover_thumb()));
            requestDTO.setImageContext(IMAGE_CONTEXT);
            requestDTO.setImageId(imageId);
            requestDTO.setMaxSize(60 * 2);

            if (null != listener)
                listener.onRDSAppWearFragmentRequestImage(requestDTO);
        }
    }

}
