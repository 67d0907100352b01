package com.solterix.rds.library.model;

/**
 * A song played on a network channel: its title and artist.
 */
public class RDSNetworkChannelSongDTO {

    private String title;
    private String artist;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
