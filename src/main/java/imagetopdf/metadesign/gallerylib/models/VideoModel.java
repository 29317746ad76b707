/*
 * Holds one video's path together with a pick flag. setSelected changes the flag in place, so
 * every holder of the same object sees the change. The path comes from MediaStore's DATA column,
 * which is the value GalleryTest compares it with.
 */
package imagetopdf.metadesign.gallerylib.models;

/**
 * A video of the device's gallery: its file path, whether it is picked, and the date it was taken.
 */
public class VideoModel {
    private String videoPath;
    private boolean selected;
    private int type;
    private long date;

    public VideoModel(String videoPath, boolean selected, int type, long date) {
        this.videoPath = videoPath;
        this.selected = selected;
        this.type = type;
        this.date = date;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
