/*
 * Decodes a video thumbnail off the main thread and sets it on an ImageView when done. Start it
 * with execute(), passing the video path as the first argument.
 */
package imagetopdf.metadesign.gallerylib.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

public class CreateThumbnailAsync extends AsyncTask<String, Void, Bitmap> {

    private ImageView mImageView;
    /**
     * Stays MICRO_KIND unless the three-argument constructor supplies another kind.
     */
    private int thumbType = MediaStore.Video.Thumbnails.MICRO_KIND;
    private Context mContext;


    public CreateThumbnailAsync(Context context, ImageView imageView) {
        this.mContext = context;
        this.mImageView = imageView;
    }

    public CreateThumbnailAsync(Context context, ImageView imageView, int thumbType) {
        this.mContext = context;
        this.mImageView = imageView;
        this.thumbType = thumbType;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is read; it is the video file path.
        // createVideoThumbnail returns null when no frame can be decoded.
        return ThumbnailUtils.createVideoThumbnail(params[0], thumbType);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the UI thread. A null result from a failed decode is passed on as is, so the
        // view shows no image.
        mImageView.setImageBitmap(bitmap);
    }

}
