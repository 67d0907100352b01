package com.solterix.rds.library.model;

/**
 * One podcast episode: its post title, the title of its category and its date as text. It plays
 * on its own as a SingleAudioDTO.
 */
public class PodcastItemDTO extends SingleAudioDTO {

    private String post_title;
    private String categoryTitle;
    private String data_podcast;

    public String getPost_title() {
        return post_title;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getData_podcast() {
        return data_podcast;
    }
}
