/*
 * Callback for a gallery pick, which either reports cancel() or delivers the result.
 */
package imagetopdf.metadesign.gallerylib.listeners;

import imagetopdf.metadesign.gallerylib.models.GalleryResult;

public interface IGalleryResult {
    void cancel();
    void getResult(GalleryResult galleryResult);
}
