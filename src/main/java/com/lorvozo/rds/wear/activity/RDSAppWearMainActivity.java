/*
 * Hosts the watch's main screen. A top navigation drawer picks one of four sections, each shown as
 * a single view inside a frame, and a manager links the screen to the paired phone. Fragment
 * callbacks (play/pause, favourite, single audio, image requests) go out through the manager. The
 * manager's data updates and bitmaps come back to the view now shown, and bitmaps are also kept in
 * a static memory cache that the single-audio screen reads. On each start the views are looked up
 * and the manager connected; on each stop the manager is disconnected, the frame emptied and the
 * shown section dropped, so the next resume shows ONAIR again.
 */
package com.lorvozo.rds.wear.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.wear.widget.drawer.WearableDrawerLayout;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.adapter.RDSAppWearNavigationDrawerAdapter;
import com.lorvozo.rds.wear.fragment.RDSAppWearFragment;
import com.lorvozo.rds.wear.fragment.RDSAppWearOnAirFragment;
import com.lorvozo.rds.wear.fragment.RDSAppWearPlaylistFragment;
import com.lorvozo.rds.wear.fragment.RDSAppWearPodcastFragment;
import com.lorvozo.rds.wear.fragment.RDSAppWearTuttipazziFragment;
import com.lorvozo.rds.wear.util.MemoryCache;
import com.lorvozo.rds.wear.util.RDSWearToMobileManager;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;
import com.solterix.rds.library.model.RDSWearImageRequestDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

public class RDSAppWearMainActivity extends WearableActivity implements WearableNavigationDrawerView.OnItemSelectedListener, RDSWearToMobileManager.RDSWearManagerListener, RDSAppWearFragment.RDSAppWearFragmentListener {

    private static final String TAG = "RDSAppWearMainActivity";

    private WearableDrawerLayout wearDrawerLayout;
    private WearableNavigationDrawerView wearTopNavigationDrawer;
    private FrameLayout wearFragmentContainer;

    /**
     * Static, so it outlives this activity instance; onStop sets it to null, and onResume treats
     * null as the signal to show ONAIR.
     */
    private static RDSAppWearFragment currentFragment;

    /**
     * Shared with the single-audio screen through getMemoryCache and filled by
     * onRDSWearManagerBitmap.
     */
    private static MemoryCache memoryCache;

    /**
     * The section last chosen; onItemSelected compares against it so that re-selecting the section
     * already shown does nothing. It is never reset in onStop.
     */
    private RDSAppWearFragment.WearSection mCurrentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setAmbientEnabled();

    }

    /**
     * Looks up only the views that are still null. Because onStop nulls all three fields, the next
     * onStart finds them again and re-attaches the drawer adapter and this item listener.
     */
    private void lookUpUI() {
        if (wearDrawerLayout == null) {
            wearDrawerLayout = findViewById(R.id.wearDrawerLayout);
        }

        if (wearTopNavigationDrawer == null) {
            wearTopNavigationDrawer = findViewById(R.id.wearTopNavigationDrawer);
            wearTopNavigationDrawer.setAdapter(new RDSAppWearNavigationDrawerAdapter(this));
            // Leaves the top drawer partly visible as a hint that it can be pulled down.
            wearTopNavigationDrawer.getController().peekDrawer();
            wearTopNavigationDrawer.addOnItemSelectedListener(this);
        }

        if (wearFragmentContainer == null) {
            wearFragmentContainer = findViewById(R.id.wearFragmentContainer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Runs in onStart so the frame exists by the time onResume adds a section to it.
        lookUpUI();

        try {
            // A failure is only logged; the screen still opens without a phone link.
            getWearManager().connect();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The result is unused: the call only makes this activity the manager's listener again,
        // e.g. when it returns to the front after the single-audio screen took the listener over.
        getWearManager();

        // Null on first start and after every onStop, so a return to this screen begins at ONAIR;
        // after a pause without a stop, the shown section is kept.
        if (currentFragment == null) {
            Log.d(TAG, "currentFragment is null... -> ONAIR ");
            showFragment(RDSAppWearFragment.WearSection.ONAIR);
        } else {
            Log.d(TAG, "currentFragment is NOT null... -> do nothing ");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        try {
            // Not through getWearManager: the listener stays with the screen now in front.
            RDSWearToMobileManager.getRDSWearManager(this, this, RDSWearDataUpdateDTO.class).disconnect();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        // The next onResume adds ONAIR anew, so the section shown now must not stay under it.
        if (wearFragmentContainer != null) {
            wearFragmentContainer.removeAllViews();
        }

        wearDrawerLayout = null;
        wearTopNavigationDrawer = null;
        wearFragmentContainer = null;

        currentFragment = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Creates the shared cache on first call; both activities read and write bitmaps through it,
     * keyed by image id.
     */
    public static MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }

        return memoryCache;
    }

    /**
     * Builds a new view for the section, with this activity as its listener for play/pause,
     * favourite, single-audio and image requests. Any section outside the four cases yields null.
     */
    private RDSAppWearFragment getFragment(RDSAppWearFragment.WearSection section) {

        RDSAppWearFragment fragment = null;
        switch (section) {
            case ONAIR:
                fragment = new RDSAppWearOnAirFragment(this);
                break;
            case PLAYLIST:
                fragment = new RDSAppWearPlaylistFragment(this);
                break;
            case PODCAST:
                fragment = new RDSAppWearPodcastFragment(this);
                break;
            case TUTTIPAZZI:
                fragment = new RDSAppWearTuttipazziFragment(this);
                break;
        }

        if (fragment != null) {
            fragment.setListener(this);
        }

        return fragment;
    }

    /**
     * Replaces whatever the frame shows with a new view for section. The old view is removed only
     * when the frame is known, and a null section just clears it. After adding, it asks the
     * manager to refresh so the new view receives data through onRDSWearManagerUpdate.
     * mCurrentSection changes only when the view was actually added.
     */
    private void showFragment(RDSAppWearFragment.WearSection section) {

        if (currentFragment != null) {
            Log.d(TAG, "remove current fragment by tag ");
            if (wearFragmentContainer != null) {
                wearFragmentContainer.removeAllViews();
                currentFragment = null;
            } else {
                Log.e(TAG, "wearFragmentContainer is NULL");
            }
        }

        if (section != null) {
            Log.d(TAG, "add fragment " + getString(section.titleRes));
            currentFragment = getFragment(section);

            if (wearFragmentContainer != null) {
                wearFragmentContainer.addView(currentFragment);
                mCurrentSection = section;

                try {
                    getWearManager().refreshData();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }



            } else {
                Log.e(TAG, "wearFragmentContainer is NULL");
            }
        }

    }

    private RDSAppWearFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * A missing current view, as between onStop and the next onResume, ends in the catch and is
     * only logged.
     */
    private void updateCurrentFragmentUI(RDSWearDataUpdateDTO dto) {
        try {
            RDSAppWearFragment rdsFragment = getCurrentFragment();
            rdsFragment.updateUI(dto);
        } catch (Exception ex) {
            Log.e(TAG, "updateCurrentFragmentUI error " + ex.getMessage());
        }
    }

    private void updateCurrentFragmentBitmapUI(Bitmap bmp, String id) {
        try {
            RDSAppWearFragment rdsFragment = getCurrentFragment();
            rdsFragment.updateImageUI(bmp, id);
        } catch (Exception ex) {
            Log.e(TAG, "updateCurrentFragmentBitmapUI error " + ex.getMessage());
        }
    }

    @Override
    public void onRDSAppWearFragmentPlayPause() {
        getWearManager().sendMessage(RDSWearToMobileManager.RDS_PLAYPAUSE_ACTION, null);
    }

    @Override
    public void onRDSAppWearFragmentFavourite() {
        getWearManager().sendMessage(RDSWearToMobileManager.RDS_FAVOURITE_ACTION, null);
    }

    @Override
    public void onRDSAppWearFragmentSingleAudio(SingleAudioDTO dto, String label, String title, String subtitle, String imageUrl) {
        // Asks the phone to start the audio first, then opens the single-audio screen, which
        // therefore begins in the playing state. The extra keys here must match the ones that
        // screen reads in onCreate.
        getWearManager().requestSingleAudio(dto);

        // spawn the single audio activity to display play pause button etc
        Intent singleAudioIntent = new Intent(this, RDSAppWearSingleAudioActivity.class);
        singleAudioIntent.putExtra("audioId", dto.getObjId());
        singleAudioIntent.putExtra("imageUrl", imageUrl);
        singleAudioIntent.putExtra("label", label);
        singleAudioIntent.putExtra("audioTitle", title);
        singleAudioIntent.putExtra("audioSubtitle", subtitle);
        singleAudioIntent.putExtra("singleaudio", dto);
        startActivity(singleAudioIntent);

    }

    @Override
    public void onRDSAppWearFragmentRequestImage(RDSWearImageRequestDTO dto) {
        Log.d(TAG, "onRDSAppWearFragmentRequestImage " + dto.getImageId() + " " + dto.getImageUrl());
        // Requests lacking an id or a URL are dropped, since the returned bitmap is cached and
        // passed on by that id.
        if (dto.getImageId() != null && dto.getImageUrl() != null) {
            getWearManager().requestImage(dto);
        }
    }

    @Override
    public void onItemSelected(int pos) {
        Log.d(TAG, "item selected=" + pos + " current=" + mCurrentSection);
        // The drawer position indexes WearSection.values(), so the drawer's item order must follow
        // the enum's declaration order; e.g. position 0 picks the first declared constant. A
        // position past the end throws ArrayIndexOutOfBoundsException.
        RDSAppWearFragment.WearSection section = RDSAppWearFragment.WearSection.values()[pos];
        if (section != mCurrentSection) {
            mCurrentSection = section;
            showFragment(section);
        }
    }


    /**
     * Fetches the manager and sets this activity as its listener before each use, so replies come
     * here even after another screen took the listener over.
     */
    private RDSWearToMobileManager getWearManager() {
        RDSWearToMobileManager mgr =RDSWearToMobileManager.getRDSWearManager(this, this, RDSWearDataUpdateDTO.class);
        mgr.setListener(this);
        return mgr;
    }

    // RDSWearManagerListener
    @Override
    public void onRDSWearManagerUpdate(Object obj) {
        Log.d(TAG, "onRDSWearManagerUpdate ");

        // Anything other than a data update DTO, including null, is only logged.
        if (obj instanceof RDSWearDataUpdateDTO) {
            RDSWearDataUpdateDTO dto = (RDSWearDataUpdateDTO) obj;
            updateCurrentFragmentUI(dto);

        } else {
            Log.e(TAG, "onRDSWearManagerUpdate DTO is NULL");
        }
    }

    @Override
    public void onRDSWearManagerConnectionError() {
        Log.e(TAG, "onRDSWearManagerConnectionError");
    }

    @Override
    public void onRDSWearManagerBitmap(Bitmap bmp, String id) {

        Log.d(TAG, "onRDSWearManagerBitmap " + id);
        // Each bitmap is cached under its id before the view is updated, so later screens,
        // including the single-audio one, can reuse it without a new request.
        if (bmp != null && id != null) {
            getMemoryCache().put(id, bmp);
            updateCurrentFragmentBitmapUI(bmp, id);
        } else {
            Log.e(TAG, "onRDSWearManagerBitmap bmp is NULL");
        }

    }

}
