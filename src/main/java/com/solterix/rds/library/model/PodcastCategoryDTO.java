package com.solterix.rds.library.model;

import java.util.List;

/**
 * A podcast category (or a Tuttipazzi show): its id, title, archive image URL and its episodes;
 * the watch shows and plays the first one.
 */
public class PodcastCategoryDTO {

    private String category;
    private String title;
    private String archiveImage;
    private List<PodcastItemDTO> data;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArchiveImage() {
        return archiveImage;
    }

    public List<PodcastItemDTO> getData() {
        return data;
    }
}
