/*
 * Holds one shared loader for every caller and builds options that only ask for a resized decode.
 */
package imagetopdf.metadesign.gallerylib.fresco;

/**
 * Hands out the library's image loader, which draws through Fresco into SimpleDraweeViews.
 */
public class FrescoFactory {
    /**
     * FrescoImageLoader has no fields, so one instance can serve every caller.
     */
    private static final FrescoImageLoader LOADER = new FrescoImageLoader();

    public static FrescoImageLoader getLoader() {
        return LOADER;
    }

    /**
     * An option that has Fresco decode the image resized to about width x height pixels.
     */
    public static FrescoImageLoader.FrescoOption newOption(int width, int height) {
        // The placeholder and failure image stay at 0 here, so showImage sets neither of them.
        return new FrescoImageLoader.FrescoOption(0, 0, width, height);
    }
}
