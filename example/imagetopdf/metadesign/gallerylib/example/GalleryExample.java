/*
 * Seeds the MediaStore from a folder, then opens the gallery the way a host app would, and dumps
 * what the gallery shows. The run has a fixed order. Media goes in first, the permission is
 * granted next, and only then is the gallery activity built from the intent that start recorded on
 * the host. Building it in that order means the grids load with the permission already held. save
 * then pumps the main looper and draws the decor view until Fresco's thumbnails have arrived, once
 * for the photo tab and once for the video tab.
 */
package imagetopdf.metadesign.gallerylib.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.metadesign.gallerylib.R;

import imagetopdf.metadesign.gallerylib.activity.MetaDesiGalleryActivity;
import imagetopdf.metadesign.gallerylib.fragment.ImageGalleryFragment;
import imagetopdf.metadesign.gallerylib.fragment.VideoGalleryFragment;
import imagetopdf.metadesign.gallerylib.listeners.IGalleryResult;
import imagetopdf.metadesign.gallerylib.models.GalleryResult;
import imagetopdf.metadesign.gallerylib.models.ImageModel;
import imagetopdf.metadesign.gallerylib.models.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run under Robolectric: puts the photos and videos of the folder -Dgallery.folder
 * into the device's MediaStore as a camera app would, grants the permission, and from a plain host
 * Activity opens the gallery with a callback that prints what it receives. It prints the photo
 * and video grids' paths in order and saves the screen of each tab to target/gallery.png and
 * target/gallery-videos.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // If gallery.folder is not set, new File(null) throws NullPointerException. If it names no
        // folder, listFiles returns null and the loop throws instead.
        for (File file : new File(System.getProperty("gallery.folder")).listFiles()) {
            // The MIME type is guessed from the file extension alone. Files with an unknown or
            // non-media extension are skipped, for example a .txt, or a name with no extension.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // DATE_MODIFIED is stored in seconds and DATE_TAKEN in milliseconds. For example, a
            // lastModified of 5000 stores 5 and 5000.
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
            // The MIME prefix picks the collection, so each file lands only in the photo grid or
            // only in the video grid.
            Uri uri = resolver.insert(mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The bytes are written through the provider so the entry has real content behind its
            // path for Fresco to decode.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(file.toPath(), out);
            }
        }
        // This is granted before the gallery is built. Without it the gallery asks for the
        // permission and leaves its pager without an adapter, as GalleryTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are a cap of 5 picks and theme 0, which keeps the action bar. Neither the
        // submit button nor back is pressed in this run.
        MetaDesiGalleryActivity.start(host, 5, 0, new IGalleryResult() {
            @Override
            public void cancel() {
                System.out.println("cancelled");
            }

            @Override
            public void getResult(GalleryResult result) {
                System.out.println("picked " + result.getImages().size() + " photos, "
                        + result.getVideos().size() + " videos");
            }
        });
        // Robolectric does not launch started activities. The intent that start recorded on the
        // host is taken from the host's shadow and used to build the gallery.
        MetaDesiGalleryActivity gallery = Robolectric.buildActivity(MetaDesiGalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The decor view covers the whole window, action bar included, so one view serves for both
        // screenshots.
        View screen = gallery.getWindow().getDecorView();
        save(screen, "target/gallery.png");
        // Fragments are matched by type rather than by position, so the pager's order does not
        // matter here.
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageGalleryFragment) {
                for (ImageModel image : ((ImageGalleryFragment) fragment).array) {
                    System.out.println("photo " + image.getImagePath());
                }
            } else if (fragment instanceof VideoGalleryFragment) {
                for (VideoModel video : ((VideoGalleryFragment) fragment).array) {
                    System.out.println("video " + video.getVideoPath());
                }
            }
        }
        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1);
        save(screen, "target/gallery-videos.png");
    }

    /**
     * Fresco decodes on its own threads; the main looper delivers the thumbnails, and drawing the
     * screen as a display would runs their fade-in. The last frame is saved as a PNG.
     */
    private static void save(View screen, String file) throws Exception {
        // With the qualifiers above, the screen is 360 by 640 dp at xhdpi's two pixels per dp,
        // which gives about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Each of the 40 rounds advances the looper by 50 ms and also sleeps 50 ms of real time,
        // about 2 s of each in all. The real sleep gives Fresco's own threads time to decode, and
        // each draw moves the fade-in forward.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            screen.draw(new Canvas(bitmap));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file);
    }
}
