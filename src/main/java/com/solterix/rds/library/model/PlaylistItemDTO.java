package com.solterix.rds.library.model;

/**
 * A song of the radio's playlist: title, artist, track, whether it is the one on air, and its
 * cover in thumbnail and medium size. It plays on its own as a SingleAudioDTO.
 */
public class PlaylistItemDTO extends SingleAudioDTO {

    private String title;
    private String artist;
    private String track;
    private boolean onAir;
    private String cover_thumb;
    private String cover_medium;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public boolean isOnAir() {
        return onAir;
    }

    public String getCover_thumb() {
        return cover_thumb;
    }

    public String getCover_medium() {
        return cover_medium;
    }
}
