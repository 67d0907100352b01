package com.solterix.rds.library.radio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSNetworkChannelDTO;
import com.solterix.rds.library.model.RDSNetworkChannelSongDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The network channels screen: a row per channel (its name, which selects it, and a button for
 * its app), the selected channel's previous, current and next songs, a play/stop control for
 * the selected channel's stream and a close control. User actions go to the Listener.
 */
public class RDSNetworkChannelsView extends LinearLayout {

    /**
     * Receives the user's actions on the view.
     */
    public interface Listener {
        void onAudioClicked(SingleAudioDTO audioDTO);

        void onStopRequested();

        void openStore(String appStorePkg);

        void launchApp(String appPkg);

        void onChannelSelected(RDSNetworkChannelDTO channel);
    }

    private static final int SELECTED_COLOR = Color.rgb(40, 90, 160);

    private final LinearLayout channelsList;
    private final TextView previousView;
    private final TextView currentView;
    private final TextView nextView;
    private final Button playButton;
    private final Map<String, SingleAudioDTO> audios = new HashMap<>();
    private final Map<RDSNetworkChannelDTO, TextView> channelNames = new HashMap<>();

    private Listener listener;
    private RDSNetworkChannelDTO selectedChannel;
    private SingleAudioDTO currentAudio;
    private boolean refresh;

    public RDSNetworkChannelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        channelsList = new LinearLayout(context);
        channelsList.setOrientation(VERTICAL);
        addView(channelsList);

        previousView = new TextView(context);
        currentView = new TextView(context);
        nextView = new TextView(context);
        addView(previousView);
        addView(currentView);
        addView(nextView);

        playButton = addButton(this, "PLAY", v -> {
            if (selectedChannel != null) {
                listener.onAudioClicked(getAudioForChannel(selectedChannel));
            }
        });
        addButton(this, "CLOSE", v -> listener.onStopRequested());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True when the last channel list could not be loaded, so the screen loads it again.
     */
    public boolean needsRefresh() {
        return refresh;
    }

    /**
     * Shows the channels (none for a null list) and selects the one whose appID is sourceId.
     */
    public void setChannels(List<RDSNetworkChannelDTO> channels, String sourceId) {
        refresh = channels == null;
        channelsList.removeAllViews();
        channelNames.clear();
        selectedChannel = null;
        setSongs(null, null, null);
        updatePlayButton();
        if (channels == null) {
            return;
        }

        RDSNetworkChannelDTO source = null;
        for (final RDSNetworkChannelDTO channel : channels) {
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(channel.getName());
            name.setOnClickListener(v -> selectChannel(channel));
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (channel.getAppPackage() != null) {
                addButton(row, "APP", v -> openApp(channel.getAppPackage()));
            }
            channelsList.addView(row);
            channelNames.put(channel, name);

            if (source == null && Objects.equals(channel.getAppID(), sourceId)) {
                source = channel;
            }
        }
        if (source != null) {
            selectChannel(source);
        }
    }

    /**
     * The one audio of a channel's stream: the same object each time for the same appID.
     */
    public SingleAudioDTO getAudioForChannel(RDSNetworkChannelDTO channel) {
        SingleAudioDTO audio = audios.get(channel.getAppID());
        if (audio == null) {
            audio = new SingleAudioDTO();
            audio.setObjId(channel.getAppID());
            audio.setObjUrl(channel.getStreamUrl());
            audios.put(channel.getAppID(), audio);
        }
        return audio;
    }

    public void setCurrentAudio(SingleAudioDTO audio) {
        currentAudio = audio;
        updatePlayButton();
    }

    /**
     * Shows the songs when they belong to the selected channel (appId); null songs show empty.
     */
    public void showSongs(RDSNetworkChannelSongDTO current, RDSNetworkChannelSongDTO previous,
                          RDSNetworkChannelSongDTO next, String appId) {
        if (selectedChannel != null && Objects.equals(selectedChannel.getAppID(), appId)) {
            setSongs(current, previous, next);
        }
    }

    private void selectChannel(RDSNetworkChannelDTO channel) {
        if (channel == selectedChannel) {
            return;
        }
        for (Map.Entry<RDSNetworkChannelDTO, TextView> entry : channelNames.entrySet()) {
            entry.getValue().setBackgroundColor(entry.getKey() == channel ? SELECTED_COLOR : Color.TRANSPARENT);
        }
        selectedChannel = channel;
        listener.onChannelSelected(channel);
        updatePlayButton();
    }

    private void openApp(String appPkg) {
        if (getContext().getPackageManager().getLaunchIntentForPackage(appPkg) != null) {
            listener.launchApp(appPkg);
        } else {
            listener.openStore(appPkg);
        }
    }

    private void setSongs(RDSNetworkChannelSongDTO current, RDSNetworkChannelSongDTO previous,
                          RDSNetworkChannelSongDTO next) {
        previousView.setText(songText("Before: ", previous));
        currentView.setText(songText("Now: ", current));
        nextView.setText(songText("Next: ", next));
    }

    private static String songText(String label, RDSNetworkChannelSongDTO song) {
        return song == null ? "" : label + song.getTitle() + " - " + song.getArtist();
    }

    /** The play control reads STOP while the selected channel's audio is the one playing. */
    private void updatePlayButton() {
        boolean playing = selectedChannel != null && currentAudio != null
                && currentAudio == audios.get(selectedChannel.getAppID()) && currentAudio.isPlaying();
        playButton.setText(playing ? "STOP" : "PLAY");
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
        return button;
    }
}
