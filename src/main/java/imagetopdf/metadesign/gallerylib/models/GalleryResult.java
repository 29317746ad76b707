/*
 * Hands the picked photos and videos to the callback as two lists. The lists are stored as given
 * and not copied, so changes to them show through getImages and getVideos.
 */
package imagetopdf.metadesign.gallerylib.models;

import java.util.List;

/**
 * What the user picked, handed to IGalleryResult.getResult.
 */
public class GalleryResult {
    private List<ImageModel> images;
    private List<VideoModel> videos;

    public GalleryResult(List<ImageModel> images, List<VideoModel> videos) {
        this.images = images;
        this.videos = videos;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }
}
