package com.solterix.rds.library.model;

/**
 * The song on air as the radio's music log gives it: title, artist, its id in the music database
 * (0 or less when the song is not recognised) and its 400x400 cover URL.
 */
public class MusicLogDTO {

    private String music_log_title;
    private String music_log_artist;
    private int music_log_idmusicdb;
    private String music_log_cover_400x400;

    public String getMusic_log_title() {
        return music_log_title;
    }

    public String getMusic_log_artist() {
        return music_log_artist;
    }

    public int getMusic_log_idmusicdb() {
        return music_log_idmusicdb;
    }

    public String getMusic_log_cover_400x400() {
        return music_log_cover_400x400;
    }
}
