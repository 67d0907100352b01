/*
 * Shows one audio item that the main screen has already asked the phone to play: a label, title,
 * subtitle, background image and play/pause button. The item's details arrive as intent extras in
 * onCreate, and the views are found in onStart. updateUI redraws the views from the fields on
 * resume, on each tap and when a bitmap arrives. The image is read from the main screen's shared
 * memory cache, or requested from the phone and cached when it comes back, which redraws the
 * screen again. Stopping the screen stops playback and disconnects the manager.
 */
package com.lorvozo.rds.wear.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.util.RDSWearToMobileManager;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

public class RDSAppWearSingleAudioActivity extends WearableActivity implements RDSWearToMobileManager.RDSWearManagerListener {


    private static final String TAG = "RDSAppWearSingleAudio";

    private ImageView wearSingleAudioBkgImageView;
    private TextView wearSingleAudioLabelTextView;
    private ImageButton wearSingleAudioPlayPauseImageButton;
    private TextView wearSingleAudioTitleTextView;
    private TextView wearSingleAudioSubtitleTextView;

    private String currentAudioId;
    private String currentImageUrl;
    private String currentLabel;
    private String currentAudioTitle;
    private String currentAudioSubtitle;
    private SingleAudioDTO currentSingleAudio;

    /**
     * Starts true because the main screen requested the audio before launching this one; a tap on
     * the button and onStop change it.
     */
    private boolean isPlaying;

    /**
     * Prefix of this screen's image cache keys, also sent as the context of its image requests.
     */
    private static final String IMAGE_CONTEXT = "singleaudio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singleaudio);

        // A failed read, such as a singleaudio extra of the wrong type, is only logged and leaves
        // the later fields null; updateUI then falls back to its default texts.
        try {
            currentAudioId = getIntent().getStringExtra("audioId");
            currentImageUrl = getIntent().getStringExtra("imageUrl");
            currentLabel = getIntent().getStringExtra("label");
            currentAudioTitle = getIntent().getStringExtra("audioTitle");
            currentAudioSubtitle = getIntent().getStringExtra("audioSubtitle");
            isPlaying = true;

            currentSingleAudio = (SingleAudioDTO) getIntent().getSerializableExtra("singleaudio");

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }


        setAmbientEnabled();

    }

    /**
     * Pausing sends the stop action and shows play. Resuming asks for the same audio again, but
     * only when the DTO was received; otherwise the screen stays paused. Either way updateUI then
     * redraws the button and, when playing, the image.
     */
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPlaying) {
                isPlaying = false;

                getWearManager().sendMessage(RDSWearToMobileManager.RDS_SINGLEAUDIO_STOP_ACTION, null);
            } else {
                if (currentSingleAudio != null) {
                    isPlaying = true;
                    getWearManager().requestSingleAudio(currentSingleAudio);
                }
            }

            updateUI();
        }
    };

    /**
     * Finds only the views still null, so the placeholder and the click listener are set once per
     * view; this class never resets these fields.
     */
    protected void lookUpUI() {

        if (wearSingleAudioBkgImageView == null) {
            wearSingleAudioBkgImageView = findViewById(R.id.wearSingleAudioBkgImageView);
            wearSingleAudioBkgImageView.setImageResource(R.drawable.placeholder_smartwatch);
        }

        if (wearSingleAudioLabelTextView == null) {
            wearSingleAudioLabelTextView = findViewById(R.id.wearSingleAudioLabelTextView);
        }

        if (wearSingleAudioPlayPauseImageButton == null) {
            wearSingleAudioPlayPauseImageButton = findViewById(R.id.wearSingleAudioPlayPauseImageButton);
            wearSingleAudioPlayPauseImageButton.setOnClickListener(playPauseClickListener);


        }

        if (wearSingleAudioTitleTextView == null) {
            wearSingleAudioTitleTextView = findViewById(R.id.wearSingleAudioTitleTextView);
        }

        if (wearSingleAudioSubtitleTextView == null) {
            wearSingleAudioSubtitleTextView = findViewById(R.id.wearSingleAudioSubtitleTextView);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        lookUpUI();

        try {
            // Paired with disconnect in onStop, so the image asked for still arrives once the main
            // screen below has stopped.
            getWearManager().connect();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from the fields, which also requests the background image when playing if it is
        // not yet cached.
        updateUI();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");

        try {
            // Leaving the screen always stops playback, even when it only goes to the background.
            // Not through getWearManager: the listener stays with the screen now in front.
            RDSWearToMobileManager mgr = RDSWearToMobileManager.getRDSWearManager(this, this, RDSWearDataUpdateDTO.class);
            mgr.sendMessage(RDSWearToMobileManager.RDS_SINGLEAUDIO_STOP_ACTION, null);
            // Back in front, the screen then shows play, and a tap requests the audio again.
            isPlaying = false;
            mgr.disconnect();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    /**
     * Re-attaches the click listener, then fills the texts with fallbacks: an empty label, "RDS"
     * as title and the default subtitle. While playing with a known image URL, the cache key is
     * singleaudio_ plus the audio id; e.g. id 42 gives singleaudio_42, and a null id gives
     * singleaudio_null. A cache hit is drawn at once, while a miss sends a request whose reply
     * comes back through onRDSWearManagerBitmap. With no URL the placeholder is shown; while
     * paused the image is left unchanged.
     */
    public void updateUI() {

        if (wearSingleAudioPlayPauseImageButton != null) {
            wearSingleAudioPlayPauseImageButton.setOnClickListener(playPauseClickListener);
        }

        if (wearSingleAudioLabelTextView != null) {
            wearSingleAudioLabelTextView.setText(currentLabel != null ? currentLabel : "");
        }

        if (wearSingleAudioTitleTextView != null) {
            wearSingleAudioTitleTextView.setText(currentAudioTitle != null ? currentAudioTitle : "RDS");
        }

        if (wearSingleAudioSubtitleTextView != null) {
            wearSingleAudioSubtitleTextView.setText(currentAudioSubtitle != null ? currentAudioSubtitle : "100% Grandi Successi");
        }

        if (isPlaying) {
            if (wearSingleAudioPlayPauseImageButton != null) {
                wearSingleAudioPlayPauseImageButton.setImageResource(R.drawable.rds_androidwear2_pause);
            }

            if (currentImageUrl != null) {
                Bitmap cachedBitmap = RDSAppWearMainActivity.getMemoryCache().get(IMAGE_CONTEXT + "_" + currentAudioId);
                if (cachedBitmap != null) {
                    wearSingleAudioBkgImageView.setImageBitmap(cachedBitmap);
                } else {
                    requestImage(currentImageUrl, IMAGE_CONTEXT + "_" + currentAudioId);
                }
            } else {
                if (wearSingleAudioBkgImageView != null) {
                    wearSingleAudioBkgImageView.setImageResource(R.drawable.placeholder_smartwatch);
                }
            }
        } else {
            if (wearSingleAudioPlayPauseImageButton != null) {
                wearSingleAudioPlayPauseImageButton.setImageResource(R.drawable.rds_androidwear2_play);
            }
        }

    }

    /**
     * Sends the full cache key as the image id, with the size capped at 320 and this screen's
     * context. The reply is cached under the id it carries, so updateUI finds it on its next pass
     * when that id equals the key.
     */
    private void requestImage(String url, String id) {
        RDSWearImageRequestDTO dto = new RDSWearImageRequestDTO();
        dto.setImageUrl(url);
        dto.setMaxSize(320);
        dto.setImageContext(IMAGE_CONTEXT);
        dto.setImageId(id);
        getWearManager().requestImage(dto);
    }

    /**
     * Fetches the manager and sets this screen as its listener, taking replies over from the main
     * screen until that screen calls its own getWearManager again.
     */
    private RDSWearToMobileManager getWearManager() {
        RDSWearToMobileManager mgr =RDSWearToMobileManager.getRDSWearManager(this, this, RDSWearDataUpdateDTO.class);
        mgr.setListener(this);
        return mgr;
    }

    /**
     * Data updates are ignored here; this screen redraws only from its own fields.
     */
    @Override
    public void onRDSWearManagerUpdate(Object obj) {
        // Do nothing
    }

    @Override
    public void onRDSWearManagerConnectionError() {
        // Do nothing
    }

    /**
     * Any bitmap is cached under the id it arrives with; updateUI then re-reads the cache and
     * draws the image when that id equals this screen's key.
     */
    @Override
    public void onRDSWearManagerBitmap(Bitmap bmp, String id) {

        Log.d(TAG, "onRDSWearManagerBitmap " + id);
        if (bmp != null && id != null) {
            RDSAppWearMainActivity.getMemoryCache().put(id, bmp);
            updateUI();
        } else {
            Log.e(TAG, "onRDSWearManagerBitmap bmp is NULL");
        }

    }
}
