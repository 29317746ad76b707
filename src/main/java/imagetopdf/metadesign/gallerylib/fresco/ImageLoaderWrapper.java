/*
 * Declares an image-loading abstraction that is generic over the display target and an option
 * type. Its overloads take the image source as a string, Uri, File or drawable resource.
 */
package imagetopdf.metadesign.gallerylib.fresco;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import java.io.File;

public interface ImageLoaderWrapper<TARGET, OPTION extends ImageLoaderWrapper.ImageOption> {


    /**
     * 显示图片接口
     * @param target 目标ImageView
     * @param uri url地址
     * @param option ImageOption 图片配置项
     */
    void showImage(TARGET target, String uri, final OPTION option);

    void showImage(TARGET target, Uri uri, OPTION option);

    void showImage(TARGET target, File file, OPTION option);

    void showImage(TARGET target, @DrawableRes int imageResId, OPTION option);

    /**
     * Builds an option from a placeholder drawable resource id and an error drawable resource id.
     */
    OPTION newOption(int placeResId, int errorResId);

    interface ImageOption {
    }
}
