package com.solterix.rds.library.model;

/**
 * A watch screen's request for an image: the phone fetches imageUrl, scales it to maxSize and puts
 * it back as a Data Layer item tagged with imageId.
 */
public class RDSWearImageRequestDTO {

    private String imageUrl;
    private String imageId;
    private String imageContext;
    private int maxSize;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageContext(String imageContext) {
        this.imageContext = imageContext;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
