/*
 * Records one pick. The index and type are set in the constructor and only read after that, so a
 * Selected never changes once made.
 */
package imagetopdf.metadesign.gallerylib.models;

/**
 * One pick: the position in its fragment's array, and the type (1 for a photo, 2 for a video).
 */
public class Selected {
    private int index;
    private int type;

    public Selected(int index, int type) {
        this.index = index;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }
}
