package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSNetworkChannelSongDTO;

/**
 * Body of a channel's current song request: the previous, current and next songs (each may be
 * missing).
 */
public class RDSApiNetworkChannelCurrentResponse {

    private RDSNetworkChannelSongDTO previousSong;
    private RDSNetworkChannelSongDTO currentSong;
    private RDSNetworkChannelSongDTO nextSong;

    public RDSNetworkChannelSongDTO getCurrentSong() {
        return currentSong;
    }

    public RDSNetworkChannelSongDTO getPreviousSong() {
        return previousSong;
    }

    public RDSNetworkChannelSongDTO getNextSong() {
        return nextSong;
    }
}
