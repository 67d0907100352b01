/*
 * A list row for a podcast list that inflates its own layout and shows either a header or a
 * podcast card, depending on its position. updateUi binds a category. Position 0 shows only the
 * category title as a header on white. Other positions show the category title, the first
 * episode's title and date, an alternating white or grey background with a matching mask, and an
 * image taken from a shared memory cache keyed by category. When the image is not cached, the row
 * shows a placeholder and asks its listener for the image. A tap reports the last bound category
 * to the listener.
 */
package com.lorvozo.rds.wear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.activity.RDSAppWearMainActivity;
import com.solterix.rds.library.model.PodcastCategoryDTO;
import com.solterix.rds.library.model.PodcastItemDTO;

public class RDSAppWearPodcastItemView extends RelativeLayout {

    private RDSAppWearPodcastItemListener listener;
    /**
     * The category last bound to a card row, passed to both listener callbacks; binding the header
     * row at position 0 does not change it, so a tap there reports the earlier category or null.
     */
    private PodcastCategoryDTO currentItem;
    /**
     * True only while a cached bitmap is displayed; while false, updateUi rebinds even an equal
     * category, so a later call can pick up a bitmap cached since the last one.
     */
    private boolean imageLoaded;

    private RelativeLayout wearPodcastItemImageContainer;
    private RelativeLayout wearPodcastItemTextContainer;
    private RelativeLayout wearPodcastItemHeaderContainer;

    private ImageView wearPodcastItemImageView;
    private ImageView wearPodcastItemMaskImageView;

    private TextView wearPodcastItemCategoryTextView;
    private TextView wearPodcastItemTitleTextView;
    private TextView wearPodcastItemDateTextView;

    private TextView wearPodcastItemHeaderTextView;

    public RDSAppWearPodcastItemView(Context context) {
        super(context);

        create(context);
    }

    public RDSAppWearPodcastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        create(context);
    }

    public RDSAppWearPodcastItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        create(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RDSAppWearPodcastItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        create(context);
    }

    /**
     * Every constructor calls this, so the child view fields are set before any updateUi call.
     */
    private void create(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole row.
        View layoutView = inflater.inflate(R.layout.layout_podcastitem, this, true);

        // findViewById returns null when the layout lacks an id, which is why updateUi checks most
        // of these fields before use.
        wearPodcastItemImageContainer = layoutView.findViewById(R.id.wearPodcastItemImageContainer);
        wearPodcastItemTextContainer = layoutView.findViewById(R.id.wearPodcastItemTextContainer);
        wearPodcastItemHeaderContainer = layoutView.findViewById(R.id.wearPodcastItemHeaderContainer);

        wearPodcastItemImageView = layoutView.findViewById(R.id.wearPodcastItemImageView);
        wearPodcastItemMaskImageView = layoutView.findViewById(R.id.wearPodcastItemMaskImageView);

        wearPodcastItemCategoryTextView = layoutView.findViewById(R.id.wearPodcastItemCategoryTextView);
        wearPodcastItemTitleTextView = layoutView.findViewById(R.id.wearPodcastItemTitleTextView);
        wearPodcastItemDateTextView = layoutView.findViewById(R.id.wearPodcastItemDateTextView);

        wearPodcastItemHeaderTextView = layoutView.findViewById(R.id.wearPodcastItemHeaderTextView);

        layoutView.setOnClickListener(itemClickListener);
    }

    public void setListener(RDSAppWearPodcastItemListener listener) {
        this.listener = listener;
    }

    public void updateUi(PodcastCategoryDTO podcastCategoryDTO, int position) {
        // Position 0 is rendered as a section header rather than a card, whatever category is
        // passed.
        if (position == 0) {
            if (wearPodcastItemImageContainer != null) wearPodcastItemImageContainer.setVisibility(View.GONE);
            if (wearPodcastItemTextContainer != null) wearPodcastItemTextContainer.setVisibility(View.GONE);
            if (wearPodcastItemHeaderContainer != null) wearPodcastItemHeaderContainer.setVisibility(View.VISIBLE);

            if (wearPodcastItemHeaderTextView != null) wearPodcastItemHeaderTextView.setText(podcastCategoryDTO.getTitle());

            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            if (wearPodcastItemImageContainer != null) wearPodcastItemImageContainer.setVisibility(View.VISIBLE);
            if (wearPodcastItemTextContainer != null) wearPodcastItemTextContainer.setVisibility(View.VISIBLE);
            if (wearPodcastItemHeaderContainer != null) wearPodcastItemHeaderContainer.setVisibility(View.GONE);

            // Rebinding is skipped only when the same category (by equals) is bound again and its
            // image was already shown; any other case refreshes text, colours and image.
            if (currentItem == null || (currentItem != null && !currentItem.equals(podcastCategoryDTO)) || !imageLoaded) {
                currentItem = podcastCategoryDTO;

                if (podcastCategoryDTO != null) {
                    if (podcastCategoryDTO.getData() != null && podcastCategoryDTO.getData().size() > 0) {
                        // Only the first episode of the category is shown on the card.
                        PodcastItemDTO podcastItemDTO = podcastCategoryDTO.getData().get(0);

                        if (wearPodcastItemCategoryTextView != null)
                            wearPodcastItemCategoryTextView.setText(podcastCategoryDTO.getTitle() != null ? podcastCategoryDTO.getTitle() : "");

                        if (wearPodcastItemTitleTextView != null)
                            wearPodcastItemTitleTextView.setText(podcastItemDTO.getPost_title() != null ? podcastItemDTO.getPost_title() : "");

                        if (wearPodcastItemDateTextView != null)
                            wearPodcastItemDateTextView.setText(podcastItemDTO.getData_podcast() != null ? podcastItemDTO.getData_podcast() : "");

                        // Rows alternate by parity: position 2 gets a white background and white
                        // mask, position 3 gets grey for both, so the mask matches the background.
                        if (position % 2 == 0) {
                            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                            wearPodcastItemMaskImageView.setImageResource(R.drawable.rds_androidwear2_item_white_mask);
                        } else {
                            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.listitem_grey));
                            wearPodcastItemMaskImageView.setImageResource(R.drawable.rds_androidwear2_item_grey_mask);
                        }

                        if (podcastCategoryDTO.getCategory() != null && podcastCategoryDTO.getArchiveImage() != null) {
                            // The cache key joins a fixed prefix with the category, so a category
                            // of 5 looks up "podcast_5".
                            Bitmap bitmap = RDSAppWearMainActivity.getMemoryCache().get("podcast_" + podcastCategoryDTO.getCategory());

                            if (bitmap != null) {
                                imageLoaded = true;
                                wearPodcastItemImageView.setImageBitmap(bitmap);
                            } else {
                                imageLoaded = false;
                                // The placeholder stays until a later updateUi finds the bitmap in
                                // the cache.
                                wearPodcastItemImageView.setImageResource(R.drawable.placeholder_smartwatch);

                                if (listener != null) {
                                    // The request is skipped with no listener; imageLoaded stays
                                    // false, so the next bind checks the cache again.
                                    listener.onRDSAppWearPodcastItemImage(currentItem);
                                }
                            }
                        } else {
                            // Without a category or archive image there is no cache key, so the
                            // placeholder is shown and no image is requested.
                            imageLoaded = false;
                            wearPodcastItemImageView.setImageResource(R.drawable.placeholder_smartwatch);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered on the inflated row in create; it forwards currentItem, which may be null before
     * any card has been bound.
     */
    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRDSAppWearPodcastItem(currentItem);
            }
        }
    };

    /**
     * The host implements this: the first method handles a tapped row and the second is asked for
     * a category image that is missing from the cache.
     */
    public interface RDSAppWearPodcastItemListener {
        void onRDSAppWearPodcastItem(PodcastCategoryDTO currentItem);
        void onRDSAppWearPodcastItemImage(PodcastCategoryDTO currentItem);
    }

}
