/*
 * Shows one row of the watch playlist, either the list header or a song with title, artist,
 * thumbnail and striped background. updateUi picks the layout from the index and, for song rows,
 * redraws only when the item differs from the one bound or its thumbnail is still missing.
 * Thumbnails come from the shared memory cache; on a miss the row shows a placeholder and asks the
 * listener to fetch the image, so a later updateUi call picks it up once it has been cached. A tap
 * reports the last song item bound, or null if there is none.
 */
package com.lorvozo.rds.wear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.activity.RDSAppWearMainActivity;
import com.solterix.rds.library.model.PlaylistItemDTO;

public class RDSAppWearPlaylistItemView extends RelativeLayout {

    private RelativeLayout wearPlaylistItemImageContainer;
    private RelativeLayout wearPlaylistItemTextContainer;
    private RelativeLayout wearPlaylistItemHeaderContainer;
    private ImageView wearPlaylistItemImageView;
    private ImageView wearPlaylistItemMaskImageView;
    private TextView wearPlaylistItemTitleTextView;
    private TextView wearPlaylistItemAuthorTextView;
    private TextView wearPlaylistItemHeaderTextView;

    private RDSAppWearPlaylistItemListener listener;

    public interface RDSAppWearPlaylistItemListener {
        void onRDSAppWearPlaylistItem(PlaylistItemDTO item);
        void onRDSAppWearPlaylistItemImage(PlaylistItemDTO item);
    }

    public RDSAppWearPlaylistItemView(Context context) {
        super(context);
        create(context);
    }

    public RDSAppWearPlaylistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public RDSAppWearPlaylistItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create(context);
    }

    public RDSAppWearPlaylistItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        create(context);
    }

    private void create(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the lookups search the row
        // and the click listener covers the whole row.
        View v = inflater.inflate(R.layout.layout_playlistitem, this, true);

        wearPlaylistItemImageContainer = v.findViewById(R.id.wearPlaylistItemImageContainer);
        wearPlaylistItemTextContainer = v.findViewById(R.id.wearPlaylistItemTextContainer);
        wearPlaylistItemHeaderContainer = v.findViewById(R.id.wearPlaylistItemHeaderContainer);
        wearPlaylistItemImageView = v.findViewById(R.id.wearPlaylistItemImageView);
        wearPlaylistItemMaskImageView = v.findViewById(R.id.wearPlaylistItemMaskImageView);
        wearPlaylistItemTitleTextView = v.findViewById(R.id.wearPlaylistItemTitleTextView);
        wearPlaylistItemAuthorTextView = v.findViewById(R.id.wearPlaylistItemAuthorTextView);
        wearPlaylistItemHeaderTextView = v.findViewById(R.id.wearPlaylistItemHeaderTextView);
        v.setOnClickListener(itemClickListener);
    }

    public void setListener(RDSAppWearPlaylistItemListener listener) {
        this.listener = listener;
    }

    /**
     * Together these let updateUi skip rebinding a row that already shows its item and image.
     */
    private PlaylistItemDTO currentItem;
    private boolean imageLoaded;

    public void updateUi(PlaylistItemDTO item, int index) {
        // The first row is the list header
        if (index == 0) {
            // Header row: the song views are hidden, no item is bound, and currentItem keeps the
            // last song row's item, so a tap on it reports that item.
            if(wearPlaylistItemImageContainer != null) wearPlaylistItemImageContainer.setVisibility(GONE);
            if(wearPlaylistItemTextContainer != null) wearPlaylistItemTextContainer.setVisibility(GONE);
            if(wearPlaylistItemHeaderContainer != null) wearPlaylistItemHeaderContainer.setVisibility(VISIBLE);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            if(wearPlaylistItemImageContainer != null) wearPlaylistItemImageContainer.setVisibility(VISIBLE);
            if(wearPlaylistItemTextContainer != null) wearPlaylistItemTextContainer.setVisibility(VISIBLE);
            if(wearPlaylistItemHeaderContainer != null) wearPlaylistItemHeaderContainer.setVisibility(GONE);
            // Example: binding the same item again after its image showed skips everything;
            // binding it while imageLoaded is false redraws and checks the cache again. Sameness
            // is PlaylistItemDTO's equals.
            if (currentItem==null || (currentItem!=null && !currentItem.equals(item)) || !imageLoaded) {
                currentItem = item;
                if (currentItem != null) {
                    if (wearPlaylistItemTitleTextView != null) wearPlaylistItemTitleTextView.setText((currentItem.getTitle()!=null)?(currentItem.getTitle()):(""));
                    if (wearPlaylistItemAuthorTextView != null) wearPlaylistItemAuthorTextView.setText((currentItem.getArtist()!=null)?(currentItem.getArtist()):(""));
                }
                // Rows alternate from index 1: odd rows are grey, even ones white, and the mask
                // image matches the background.
                if (index % 2 == 0) {
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    wearPlaylistItemMaskImageView.setImageResource(R.drawable.rds_androidwear2_item_white_mask);
                } else {
                    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.listitem_grey));
                    wearPlaylistItemMaskImageView.setImageResource(R.drawable.rds_androidwear2_item_grey_mask);
                }
                if(currentItem != null && currentItem.getObjId() != null) {
                    // The key is playlist_ plus the object id, for example playlist_42, so the
                    // image must be cached under that same key for the row to find it.
                    Bitmap bmp = RDSAppWearMainActivity.getMemoryCache().get("playlist_" + currentItem.getObjId());
                    if (bmp != null) {
                        imageLoaded = true;
                        wearPlaylistItemImageView.setImageBitmap(bmp);
                    } else {
                        imageLoaded = false;
                        wearPlaylistItemImageView.setImageResource(R.drawable.placeholder_smartwatch);
                        // The request repeats on each redraw while the image is missing.
                        if (listener != null)
                            listener.onRDSAppWearPlaylistItemImage(currentItem);
                    }
                } else {
                    // Without an object id nothing is requested and imageLoaded stays false, so
                    // every updateUi call redraws this row.
                    imageLoaded = false;
                    wearPlaylistItemImageView.setImageResource(R.drawable.placeholder_smartwatch);
                }
            }
        }
    }

    /**
     * Instance initializers run right after super, before create, so this listener is already set
     * when create attaches it.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener!=null) {
                listener.onRDSAppWearPlaylistItem(currentItem);
            }
        }
    };
}
