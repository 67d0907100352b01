/*
 * Shows what is on air on the watch: a background cover, a title and subtitle, a play/pause button
 * and a favourite button. create inflates fragment_onair into this view, and lookupUI caches its
 * children. Each updateUI with a non-null DTO redraws all of these from an RDSWearDataUpdateDTO,
 * taking the cover from the shared MemoryCache or asking the listener to fetch it. updateImageUI
 * accepts a bitmap later and shows it only if its context matches currentImageId, which updateUI
 * records. Button taps are forwarded to the listener.
 */
package com.lorvozo.rds.wear.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.activity.RDSAppWearMainActivity;
import com.lorvozo.rds.wear.util.MemoryCache;
import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.PodcastItemDTO;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;

public class RDSAppWearOnAirFragment extends RDSAppWearFragment {

    /**
     * Prefix of every cover id built in updateUI, and the marker that updateImageUI looks for in
     * the incoming image context.
     */
    private static final String IMAGE_CONTEXT = "cover";

    private ImageView wearOnAirBkgImageView;
    private TextView wearOnAirLabelTextView;
    private TextView wearOnAirTitleTextView;
    private TextView wearOnAirSubtitleTextView;
    private ImageButton wearOnAirPlayPauseImageButton;
    private ImageButton waerOnAirFavouriteImageButton;
    private AnimationDrawable favouriteAnimation;
    /**
     * Local favourite state: the click listener flips it, and each playing update with a
     * recognised song for a logged-in user resets it from the DTO.
     */
    private boolean isFavourite;
    /**
     * The cover id that the last update asked for, or null when it shows no cover.
     */
    private String currentImageId;

    /**
     * Assigned only after the base constructor returns, so this field, like
     * favouriteClickListener, is still null while create and lookupUI run from that constructor.
     */
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRDSAppWearFragmentPlayPause();
            }
        }
    };

    private View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFavourite) {
                // The icon and the flag change at once, before the listener is told, so the tap
                // shows without waiting for the host; the next updateUI can overwrite both.
                isFavourite = false;
                waerOnAirFavouriteImageButton.setImageResource(R.drawable.rds_androidwear2_no_like);
            }
            else {
                isFavourite = true;
                waerOnAirFavouriteImageButton.setImageResource(R.drawable.rds_androidwear_like_animation);
                // The AnimationDrawable is read back from the button after its resource is set,
                // then started so the like animation plays.
                favouriteAnimation = (AnimationDrawable) waerOnAirFavouriteImageButton.getDrawable();
                favouriteAnimation.start();
            }

            if (listener != null) {
                listener.onRDSAppWearFragmentFavourite();
            }
        }
    };

    public RDSAppWearOnAirFragment(Context context) {
        super(context);
    }

    public RDSAppWearOnAirFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSAppWearOnAirFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RDSAppWearOnAirFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void create(Context context) {
        super.create(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.fragment_onair, this, true);

        lookupUI();
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();

        // Called from create during construction, before the view has a parent, so getRootView
        // returns this view and the lookups search the layout just inflated; each field is filled
        // only while still null, so repeat calls keep the first views.
        View v = this.getRootView();
        if (v != null) {
            if (wearOnAirBkgImageView == null) { wearOnAirBkgImageView = v.findViewById(R.id.wearOnAirBkgImageView); }
            if (wearOnAirLabelTextView == null) { wearOnAirLabelTextView = v.findViewById(R.id.wearOnAirLabelTextView); }
            if (wearOnAirPlayPauseImageButton == null) {
                wearOnAirPlayPauseImageButton = v.findViewById(R.id.wearOnAirPlayPauseImageButton);
                wearOnAirPlayPauseImageButton.setOnClickListener(playPauseClickListener);
            }
            if (wearOnAirTitleTextView == null) { wearOnAirTitleTextView = v.findViewById(R.id.wearOnAirTitleTextView); }
            if (wearOnAirSubtitleTextView == null) { wearOnAirSubtitleTextView = v.findViewById(R.id.wearOnAirSubtitleTextView); }
            if (waerOnAirFavouriteImageButton == null) {
                waerOnAirFavouriteImageButton = v.findViewById(R.id.waerOnAirFavouriteImageButton);
                waerOnAirFavouriteImageButton.setOnClickListener(favouriteClickListener);
                waerOnAirFavouriteImageButton.setSelected(false);
            }
        }

        // Starts unfavourited; a later updateUI sets the real state.
        isFavourite = false;
    }

    @Override
    public void updateUI(RDSWearDataUpdateDTO dataUpdateDTO) {
        super.updateUI(dataUpdateDTO);

        // Re-attached on every update because the registrations made in lookupUI ran before these
        // listener fields were initialised.
        if (wearOnAirPlayPauseImageButton != null) {
            wearOnAirPlayPauseImageButton.setOnClickListener(playPauseClickListener);
        }
        if (waerOnAirFavouriteImageButton != null) {
            waerOnAirFavouriteImageButton.setOnClickListener(favouriteClickListener);
        }

        if (dataUpdateDTO != null) {
            // Cleared first, so a cover that an earlier update asked for is rejected by
            // updateImageUI unless this update asks for the same id again.
            currentImageId = null;
            // Player states 0 and 1 both count as playing; any other value takes the stopped
            // branch, which shows play, the placeholder and the default text.
            boolean isPlaying = (dataUpdateDTO.getPlayerState() == 0 ||
                    dataUpdateDTO.getPlayerState() == 1);

            if (isPlaying) {

                if (wearOnAirPlayPauseImageButton != null) {
                    wearOnAirPlayPauseImageButton.setImageResource(R.drawable.rds_androidwear2_pause);
                    wearOnAirPlayPauseImageButton.setOnClickListener(playPauseClickListener);
                }

                // manage text only when isPlaying
                if (dataUpdateDTO.getMusicLog() != null) {
                    // Text source in order: the music log's title and artist, then a playlist
                    // item's title and artist, then a podcast item's post title and category;
                    // anything else gets the default text.
                    String title = dataUpdateDTO.getMusicLog().getMusic_log_title();
                    String subtitle = dataUpdateDTO.getMusicLog().getMusic_log_artist();
                    updateTextUI(title, subtitle);
                }
                else if (dataUpdateDTO.getSingleAudio() != null){
                    if (dataUpdateDTO.getSingleAudio() instanceof PlaylistItemDTO) {
                        PlaylistItemDTO playlistDto = (PlaylistItemDTO)dataUpdateDTO.getSingleAudio();
                        String title = playlistDto.getTitle();
                        String subtitle = playlistDto.getArtist();
                        updateTextUI(title, subtitle);
                    }
                    else if (dataUpdateDTO.getSingleAudio() instanceof PodcastItemDTO) {
                        PodcastItemDTO podcastDto = (PodcastItemDTO)dataUpdateDTO.getSingleAudio();
                        String title = podcastDto.getPost_title();
                        String subtitle = podcastDto.getCategoryTitle();
                        updateTextUI(title, subtitle);
                    }
                    else {
                        updateTextUI(null, null);
                    }
                }
                else {
                    updateTextUI(null, null);
                }

                // A music db id above 0 marks a recognised song; only then, and only for a
                // logged-in user, is the favourite button shown.
                boolean isSongRecognized = (dataUpdateDTO.getMusicLog() != null &&
                        dataUpdateDTO.getMusicLog().getMusic_log_idmusicdb() > 0);
                if (dataUpdateDTO.isUserLogged() && isSongRecognized) {
                    if (waerOnAirFavouriteImageButton != null) {
                        waerOnAirFavouriteImageButton.setVisibility(View.VISIBLE);
                    }
                    if (dataUpdateDTO.isMusicLogFavourite()) {
                        isFavourite = true;
                        waerOnAirFavouriteImageButton.setImageResource(R.drawable.rds_androidwear2_like);
                    }
                    else {
                        isFavourite = false;
                        waerOnAirFavouriteImageButton.setImageResource(R.drawable.rds_androidwear2_no_like);
                    }
                }
                else {
                    if (waerOnAirFavouriteImageButton != null) {
                        waerOnAirFavouriteImageButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (dataUpdateDTO.getMusicLog() != null && dataUpdateDTO.getMusicLog().getMusic_log_cover_400x400() != null) {
                    MemoryCache memoryCache = RDSAppWearMainActivity.getMemoryCache();
                    // Cache key and request id share one format: for music db id 42 it is
                    // cover_42, the value that updateImageUI later compares against.
                    String imgId = IMAGE_CONTEXT + "_" + dataUpdateDTO.getMusicLog().getMusic_log_idmusicdb();
                    currentImageId = imgId;
                    Bitmap img = memoryCache.get(imgId);
                    if (img != null) {
                        wearOnAirBkgImageView.setImageBitmap(img);
                    }
                    else {
                        // On a cache miss the placeholder shows at once and the host is asked for
                        // the cover; only a reply whose context equals imgId passes updateImageUI,
                        // and without a listener no request is made and the placeholder stays.
                        wearOnAirBkgImageView.setImageResource(R.drawable.placeholder_smartwatch);
                        if (listener != null) {
                            RDSWearImageRequestDTO requestDTO = new RDSWearImageRequestDTO();
                            requestDTO.setImageUrl(dataUpdateDTO.getMusicLog().getMusic_log_cover_400x400());
                            requestDTO.setMaxSize(320);
                            requestDTO.setImageContext(IMAGE_CONTEXT);
                            requestDTO.setImageId(imgId);
                            listener.onRDSAppWearFragmentRequestImage(requestDTO);
                        }
                    }
                }
                else {
                    if (wearOnAirBkgImageView != null) {
                        wearOnAirBkgImageView.setImageResource(R.drawable.placeholder_smartwatch);
                    }
                }
            }
            else {
                if (wearOnAirBkgImageView != null) {
                    wearOnAirBkgImageView.setImageResource(R.drawable.placeholder_smartwatch);
                }
                if (wearOnAirPlayPauseImageButton != null) {
                    wearOnAirPlayPauseImageButton.setImageResource(R.drawable.rds_androidwear2_play);
                }
                if (waerOnAirFavouriteImageButton != null) {
                    waerOnAirFavouriteImageButton.setVisibility(View.INVISIBLE);
                }
                updateTextUI(null, null);
            }
        }
    }

    private void updateTextUI(String mainText, String secondaryText) {
        // A null text falls back to fixed default strings, so clearing both lines shows those
        // defaults instead of empty views.
        if (wearOnAirTitleTextView != null) {
            wearOnAirTitleTextView.setText((mainText == null) ? "RDS" : mainText);
        }

        if (wearOnAirSubtitleTextView != null) {
            wearOnAirSubtitleTextView.setText((secondaryText == null) ? "100% Grandi Successi" : secondaryText);
        }
    }

    @Override
    public void updateImageUI(Bitmap img, String imageContext) {
        super.updateImageUI(img, imageContext);
        // Only the cover of the current track is shown. One that an earlier track asked for and
        // that arrives late is not.
        if (img != null && imageContext != null && imageContext.indexOf(IMAGE_CONTEXT) != -1
                && imageContext.equals(currentImageId)) {
            // A reply must both contain cover and equal currentImageId: with currentImageId set to
            // cover_42, a late cover_17 is ignored, and after an update that left it null nothing
            // is shown.
            wearOnAirBkgImageView.setImageBitmap(img);
        }
    }
}
