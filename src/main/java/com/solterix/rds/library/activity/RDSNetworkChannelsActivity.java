/*
 * Lists network channels and drives playback of their audio through a media service whose class
 * name comes in the launching intent. On the first start, or whenever the view reports it needs a
 * refresh, onStart reads sourceId, the stream state and the service class from the intent extras
 * and requests the channels from the API. The view reports user actions through the Listener
 * callbacks. Selecting a channel fetches its current, previous and next songs and, while a stream
 * is playing, switches playback to that channel's audio. currentAudio and streamPlaying record
 * what this activity last played or stopped, and each play or stop is sent to the service as an
 * intent action.
 */
package com.solterix.rds.library.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.solterix.rds.library.api.callback.RDSApiNetworkChannelCurrentCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelsCallback;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.model.RDSNetworkChannelDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.radio.view.RDSNetworkChannelsView;

import rds.library.shared.core.ResId;
import rds.library.shared.core.ResLayout;
import rds.library.shared.core.api.RDSApiClient;

import java.util.List;
import java.util.Locale;

public class RDSNetworkChannelsActivity extends RDSBaseActivity
        implements RDSNetworkChannelsView.Listener {

    /**
     * Set in onStart from the launch extras and passed to the view with each channel list.
     */
    private String sourceId;
    private RDSNetworkChannelsView channelsView;
    /**
     * True from onCreate until the first onStart has loaded the channels.
     */
    private boolean firstStart;
    /**
     * Resolved by reflection on every play or stop; until onStart sets it, Class.forName fails and
     * the exception is caught and logged, so nothing is sent.
     */
    private String serviceClassName;
    /**
     * Decides whether selecting a channel also starts playback; seeded from "streamWasPlaying" and
     * then updated only after a command has been sent.
     */
    private boolean streamPlaying;
    private SingleAudioDTO currentAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResLayout.networkchannels_activity);

        firstStart = true;
        streamPlaying = false;
        currentAudio = null;

        initChannelsView();
    }

    /**
     * Safe to call more than once: the view is looked up and given this listener only the first
     * time, and both onCreate and onPostCreate call it.
     */
    protected void initChannelsView() {
        if (channelsView == null) {
            channelsView = findViewById(ResId.channelsView);
            channelsView.setListener(this);
        }
    }


    private void stopMediaService() {

        try {
            // A null or unknown class name throws here, skipping the command and leaving
            // streamPlaying unchanged.
            Class serviceClass = Class.forName(serviceClassName);
            Intent serviceIntent = new Intent(getApplicationContext(), serviceClass);
            serviceIntent.setAction("action_stop");

            startMediaCommand(getApplicationContext(), serviceIntent, "STOP");

            streamPlaying = false;
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    private void playAudio(SingleAudioDTO audioDTO) {

        try {
            Class serviceClass = Class.forName(serviceClassName);
            Intent serviceIntent = new Intent(getApplicationContext(), serviceClass);
            serviceIntent.setAction("action_play");
            serviceIntent.putExtra("url", audioDTO.getObjUrl());
            serviceIntent.putExtra("contentType", 2);

            startMediaCommand(getApplicationContext(), serviceIntent, "PLAY");

            streamPlaying = true;
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    private void startMediaCommand(Context theContext, Intent serviceIntent, String commandName) {

        Log.d("RDSActivity", "startForegroundService " + commandName);
        if(theContext != null) {
            // From Android 8.0 the service has to be started as a foreground service; earlier
            // versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                theContext.startForegroundService(serviceIntent);
            } else {
                theContext.startService(serviceIntent);
            }
        } else {
            Log.e("RDSActivity", "context is null");
        }
    }

    private void loadCurrentSong(String appUrl, final String appId)
    {
        // Every outcome calls showCurrentSong; failures and unauthorized replies pass null, so the
        // view gets empty song slots for that app.
        RDSApiClient.getInstance(null).getNetworkChannelCurrent(appUrl, null,
                new RDSApiNetworkChannelCurrentCallback() {
                    @Override
                    public void onSuccess(RDSApiNetworkChannelCurrentResponse body) {
                        showCurrentSong(body, appId);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showCurrentSong(null, appId);
                    }

                    @Override
                    public void onUnauthorized(String unauthorizedMsg) {
                        showCurrentSong(null, appId);
                    }
                });
    }

    private void loadChannels() {

        RDSApiClient.getInstance(null).getNetworkChannels(null,
                new RDSApiNetworkChannelsCallback() {
                    @Override
                    public void onSuccess(RDSApiNetworkChannelsResponse theResponse) {
                        // Channels stay null when the response is null, so the view receives null
                        // in the same way as on failure.
                        List<RDSNetworkChannelDTO> channels = null;

                        if (theResponse != null) {
                            channels = theResponse.getItems();
                        }
                        showChannels(channels);
                    }

                    @Override
                    public void onFailure(String theMsg) {
                        showChannels(null);
                    }

                    @Override
                    public void onUnauthorized(String theMsg) {
                        showChannels(null);
                    }
                });
    }

    @Override
    public void onAudioClicked(SingleAudioDTO audioDTO) {
        // Clicking the current audio again toggles it between play and stop. Clicking a different
        // audio toggles that one by its own state, and it becomes current; the previous one no
        // longer plays.
        if (currentAudio != null && currentAudio.equals(audioDTO)) {
            if (currentAudio.isPlaying()) {
                currentAudio.setPlaying(false);
                stopMediaService();
            } else {
                currentAudio.setPlaying(true);
                playAudio(currentAudio);
            }
        } else {
            // Only the previous audio's flag is cleared here; no separate stop command is sent for
            // it.
            if (currentAudio != null) {
                currentAudio.setPlaying(false);
            }
            if (audioDTO.isPlaying()) {
                audioDTO.setPlaying(false);
                stopMediaService();
            } else {
                audioDTO.setPlaying(true);
                playAudio(audioDTO);
            }
            currentAudio = audioDTO;
        }

        // The view is updated after every click, even when the click stopped playback. For
        // example, clicking A plays it and makes it current; clicking B then clears A's flag,
        // plays B and makes B current; clicking B again stops it, and B stays current.
        if (channelsView != null) {
            channelsView.setCurrentAudio(currentAudio);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // FONT_SCALE defaults to 1 when unset, so the override below applies only when the user
        // has enlarged the system font.
        float fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);

        if (fontScale > 1) {
            Configuration newConf = new Configuration();
            // The override sets only an Italian locale; it is applied here because an override
            // configuration has to be set before resources are first used.
            newConf.locale = new Locale("it", "IT");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                applyOverrideConfiguration(newConf);
            }
        }
    }

    @Override
    public void onStopRequested() {
        // Playback is stopped before finish so the service is not left playing for a closed
        // screen.
        stopMediaService();
        finish();
    }

    @Override
    public void openStore(String appStorePkg) {
        try {
            try {
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity handles it; any other failure is logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appStorePkg)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appStorePkg)));
            }
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        initChannelsView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (firstStart
                || (channelsView != null && channelsView.needsRefresh())) {
            // Cleared before loading, so later onStart calls reload only when the view asks for a
            // refresh.
            firstStart = false;

            // The launching intent must carry extras, because getExtras() is used without a null
            // check.
            sourceId = getIntent().getExtras().getString("sourceId");

            // Each reload resets streamPlaying to the launch value, discarding plays or stops made
            // in this activity since then.
            streamPlaying = getIntent().getExtras().getBoolean("streamWasPlaying");
            serviceClassName = getIntent().getExtras().getString("mediaServiceClassName");

            loadChannels();
        }
    }

    @Override
    public void launchApp(String appPkg) {

        try {
            // getLaunchIntentForPackage returns null for a package with no launch activity;
            // startActivity then throws, and the exception is logged.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPkg);

            startActivity(launchIntent);
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    @Override
    public void onChannelSelected(RDSNetworkChannelDTO channel) {
        if (channel != null) {
            // A channel without a current-song URL gets no request and only empty song slots.
            if (channel.getCurrentUrl() != null
                    && channel.getCurrentUrl().length() > 0) {

                //Load current song
                loadCurrentSong(channel.getCurrentUrl(), channel.getAppID());

                // While a stream is playing, selecting a channel switches playback to that
                // channel's audio and makes it current. The previous audio no longer plays.
                if (streamPlaying) {
                    // While streaming, playback switches to the view's audio for this channel,
                    // even if it is already the current one.
                    SingleAudioDTO audioDTO = channelsView.getAudioForChannel(channel);
                    if (currentAudio != null) {
                        currentAudio.setPlaying(false);
                    }
                    audioDTO.setPlaying(true);
                    playAudio(audioDTO);

                    if (channelsView != null) {
                        channelsView.setCurrentAudio(audioDTO);
                    }
                    currentAudio = audioDTO;
                }

            } else {
                channelsView.showSongs(null, null, null, channel.getAppID());
            }
        }
    }

    public void showChannels(List<RDSNetworkChannelDTO> channels)
    {
        if (channelsView != null) {
            channelsView.setChannels(channels, sourceId);
        }
    }

    public void showCurrentSong(RDSApiNetworkChannelCurrentResponse currentSong, String appId)
    {
        // An empty response or a null appId shows empty song slots; appId is still passed to the
        // view as given.
        if (currentSong != null && appId != null) {
            channelsView.showSongs(currentSong.getCurrentSong(),
                    currentSong.getPreviousSong(),
                    currentSong.getNextSong(),
                    appId);
        } else {
            channelsView.showSongs(null, null, null, appId);
        }
    }
}
