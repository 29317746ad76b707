/*
 * The String, File and resource forms each turn their source into a Uri and pass it to the Uri
 * form. The Uri form builds the request, sets the placeholder and failure images, and swaps in a
 * new controller. Options come from newOption here or from FrescoFactory.newOption.
 */
package imagetopdf.metadesign.gallerylib.fresco;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * The Fresco implementation of ImageLoaderWrapper: every form of showImage ends in one image
 * request for the target's controller.
 */
public class FrescoImageLoader implements ImageLoaderWrapper<SimpleDraweeView, FrescoImageLoader.FrescoOption> {

    @Override
    public void showImage(SimpleDraweeView target, String uri, FrescoOption option) {
        showImage(target, Uri.parse(uri), option);
    }

    @Override
    public void showImage(SimpleDraweeView target, File file, FrescoOption option) {
        showImage(target, Uri.fromFile(file), option);
    }

    @Override
    public void showImage(SimpleDraweeView target, @DrawableRes int imageResId, FrescoOption option) {
        // The resource id becomes a res: URI, which Fresco decodes from the app's resources.
        showImage(target, UriUtil.getUriForResourceId(imageResId), option);
    }

    @Override
    public void showImage(SimpleDraweeView target, Uri uri, FrescoOption option) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Both sizes must be positive. FrescoFactory.newOption(120, 120) decodes at about 120 by
        // 120, and the resize is part of the cache key, which the grid test checks. Options from
        // newOption(place, error) carry 0 and 0, so the image decodes at full size.
        if (option.width > 0 && option.height > 0) {
            request.setResizeOptions(new ResizeOptions(option.width, option.height));
        }
        GenericDraweeHierarchy hierarchy = target.getHierarchy();
        // A 0 leaves the hierarchy as it is. A placeholder set by an earlier call on the same view
        // stays unless this option replaces it.
        if (option.placeResId != 0) {
            hierarchy.setPlaceholderImage(option.placeResId);
        }
        if (option.errorResId != 0) {
            hierarchy.setFailureImage(option.errorResId);
        }
        // Handing Fresco the old controller lets it reuse that controller when a view is bound
        // again, rather than building a new one each time.
        target.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(target.getController())
                .setImageRequest(request.build())
                .build());
    }

    @Override
    public FrescoOption newOption(int placeResId, int errorResId) {
        // Width and height are 0, so showImage decodes at full size.
        return new FrescoOption(placeResId, errorResId, 0, 0);
    }

    /**
     * Placeholder and failure images (0 for none), and the size to decode at (0 for full size).
     */
    public static class FrescoOption implements ImageOption {
        /**
         * These fields are package-private and read directly by showImage. They never change after
         * construction.
         */
        final int placeResId;
        final int errorResId;
        final int width;
        final int height;

        FrescoOption(int placeResId, int errorResId, int width, int height) {
            this.placeResId = placeResId;
            this.errorResId = errorResId;
            this.width = width;
            this.height = height;
        }
    }
}
