/*
 * Drives the gallery under Robolectric as a user would. Each test first adds media through
 * addMedia, then calls open, which builds the gallery from the intent start recorded on a fresh
 * host. It then clicks grid items, the submit button, the menu, back or up, and checks what the
 * shared callback collected. JUnit makes a new instance for each test, so results, cancels, host
 * and controller start empty every time. await and the looper idles are needed because Fresco
 * decodes on its own threads and the gallery posts work to the main looper.
 */
package imagetopdf.metadesign.gallerylib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.metadesign.gallerylib.R;

import imagetopdf.metadesign.gallerylib.activity.MetaDesiGalleryActivity;
import imagetopdf.metadesign.gallerylib.fragment.ImageGalleryFragment;
import imagetopdf.metadesign.gallerylib.fragment.VideoGalleryFragment;
import imagetopdf.metadesign.gallerylib.fresco.FrescoFactory;
import imagetopdf.metadesign.gallerylib.fresco.FrescoImageLoader;
import imagetopdf.metadesign.gallerylib.listeners.IGalleryResult;
import imagetopdf.metadesign.gallerylib.models.GalleryResult;
import imagetopdf.metadesign.gallerylib.models.ImageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Every getResult call is appended in order. A second gallery opened in the same test
     * therefore lands at index 1.
     */
    private final List<GalleryResult> results = new ArrayList<>();
    private int cancels;
    private Activity host;
    /**
     * The controller is kept so a test can recreate the gallery, as a rotation would.
     */
    private ActivityController<MetaDesiGalleryActivity> controller;

    /**
     * One callback serves every gallery opened in a test, so the counts add up across opens.
     */
    private final IGalleryResult callback = new IGalleryResult() {
        @Override
        public void cancel() {
            cancels++;
        }

        @Override
        public void getResult(GalleryResult galleryResult) {
            results.add(galleryResult);
        }
    };

    private String addPhoto(String name, long modified) throws Exception {
        return addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/png", modified);
    }

    /** Adds a file to MediaStore as a camera app would; returns its path. */
    private String addMedia(Uri collection, String name, String mime, long modified) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Tests use small values such as 100, 200 and 300 so the expected order is plain. No
        // DATE_TAKEN is set here.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        Uri uri = resolver.insert(collection, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Every entry gets a blank 300 by 200 PNG, including the ones filed as video/mp4.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The DATA column path is returned because it is what getImagePath and getVideoPath give
        // back for the same item.
        return path(uri);
    }

    private String path(Uri uri) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A URI with no row makes getString throw, so this needs the item that was just
            // inserted.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private MetaDesiGalleryActivity open(int maxNumber, int theme, boolean granted) {
        // Passing false does not revoke anything. A permission granted earlier in the same test
        // stays granted.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        MetaDesiGalleryActivity.start(host, maxNumber, theme, callback);
        // setup takes the gallery through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MetaDesiGalleryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Work the gallery posted to the main looper during setup runs here, before the test looks
        // at the grids.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Hands the user's answer to the request back as the system does. */
    private static void answerPermissionRequest(Activity gallery, int answer) {
        // The names and results arrays line up one for one: the answer is for
        // READ_EXTERNAL_STORAGE.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer});
        // The who string is the one Activity uses for permission results, so the answer reaches
        // the gallery's permission callback. The 4 is passed through as the request code.
        shadowOf(gallery).internalCallDispatchActivityResult("@android:requestPermissions:", 4, Activity.RESULT_OK, data);
    }

    /** Destroys and makes again the fragment's view while the instance is kept, as a pager does. */
    private static void remakeView(MetaDesiGalleryActivity gallery, Fragment fragment) {
        // commitNow applies each step at once. Detach destroys the fragment's view while the
        // fragment instance keeps its fields, and attach builds the view again.
        gallery.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        gallery.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(Activity gallery, int recycler, int position) {
        RecyclerView grid = gallery.findViewById(recycler);
        // The holder is null unless that position is laid out, so only rows on screen can be used.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(Activity gallery, int recycler, int position) {
        return ((CheckBox) item(gallery, recycler, position).findViewById(R.id.checkbox)).isChecked();
    }

    private static MenuItem clearItem(Activity gallery) {
        // The Toolbar that serves as the action bar carries AppCompat's action_bar id.
        Toolbar bar = gallery.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_clear);
    }

    private static List<String> paths(List<ImageModel> images) {
        List<String> paths = new ArrayList<>();
        for (ImageModel image : images) {
            paths.add(image.getImagePath());
        }
        return paths;
    }

    /** Runs the main looper, as the display would, until Fresco's threads have delivered. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // There are at most 200 rounds, each 50 ms of looper time plus 20 ms of real sleep, so
        // about 4 s of real time. The final assert fails the test if done never becomes true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appStartsFrescoAndStartOpensTheGalleryWithItsTheme() {
        // Robolectric runs TestMyApplication, a subclass, so both checks show what startup did.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(Fresco.hasBeenInitialized());

        // The NoActionBar theme leaves no support action bar. Theme 0 keeps the default, which has
        // one.
        MetaDesiGalleryActivity gallery = open(3, android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar, true);
        // The enter animation is pending on the host, which shows start set it on the calling
        // activity.
        assertEquals(R.anim.push_up_in, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertNull(gallery.getSupportActionBar());
        assertTrue(open(3, 0, true).getSupportActionBar() != null);
    }

    @Test
    public void asksForPermissionAndFillsThePagerOnceGranted() {
        MetaDesiGalleryActivity gallery = open(3, 0, false);
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(asked[0], shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(pager.getAdapter());

        // Denied: it does not ask again, which would loop where the system answers at once.
        Object first = shadowOf(gallery).getLastRequestedPermission();
        answerPermissionRequest(gallery, PackageManager.PERMISSION_DENIED);
        // The same request object means no second request was made after the denial.
        assertSame(first, shadowOf(gallery).getLastRequestedPermission());
        assertNull(pager.getAdapter());

        // Opened again, it asks again.
        gallery = open(3, 0, false);
        pager = gallery.findViewById(R.id.viewPager);
        assertNotSame(first, shadowOf(gallery).getLastRequestedPermission());
        // The permission is granted before the answer arrives, just as the system would have it
        // granted when it answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        answerPermissionRequest(gallery, PackageManager.PERMISSION_GRANTED);
        // The two pages are the photo grid and the video grid.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void photoGridListsNewestModifiedFirstAndDecodesResizedThumbnails() throws Exception {
        // Insertion order differs from modification order. The expected list, 300 then 200 then
        // 100, shows the grid sorts by DATE_MODIFIED with the newest first.
        String old = addPhoto("old.png", 100);
        String newest = addPhoto("newest.png", 300);
        String middle = addPhoto("middle.png", 200);
        MetaDesiGalleryActivity gallery = open(3, 0, true);

        ImageGalleryFragment photos = (ImageGalleryFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        assertEquals(List.of(newest, middle, old), paths(photos.array));
        remakeView(gallery, photos);
        // The same three paths after the view is rebuilt show that the array is neither filled
        // twice nor lost.
        assertEquals(List.of(newest, middle, old), paths(photos.array));
        final SimpleDraweeView thumbnail = item(gallery, R.id.image_recycler, 0).findViewById(R.id.iv_photo);
        // hasImage becomes true only after Fresco has delivered the decoded thumbnail on the main
        // looper.
        await(() -> thumbnail.getHierarchy().hasImage());
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + newest)).setResizeOptions(new ResizeOptions(120, 120)).build()));
    }

    @Test
    public void picksUpToTheCapThenShowsTheMessageAndUnpicks() throws Exception {
        addPhoto("a.png", 200);
        addPhoto("b.png", 100);
        // The cap is 1, and with nothing picked the clear item is hidden.
        MetaDesiGalleryActivity gallery = open(1, 0, true);
        assertFalse(clearItem(gallery).isVisible());

        item(gallery, R.id.image_recycler, 0).performClick();
        assertTrue(checked(gallery, R.id.image_recycler, 0));
        assertTrue(clearItem(gallery).isVisible());

        item(gallery, R.id.image_recycler, 1).performClick();
        assertEquals("Only 1 can be selected", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(gallery, R.id.image_recycler, 1));
        // selectedList lives on the activity and holds the picks from both grids.
        assertEquals(1, gallery.selectedList.size());

        item(gallery, R.id.image_recycler, 0).performClick();
        assertFalse(checked(gallery, R.id.image_recycler, 0));
        assertTrue(gallery.selectedList.isEmpty());
        assertFalse(clearItem(gallery).isVisible());
    }

    @Test
    public void videoAndPhotoPicksShareTheCapAndComeBackTogether() throws Exception {
        String photo = addPhoto("a.png", 300);
        addPhoto("b.png", 100);
        String video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", 200);
        MetaDesiGalleryActivity gallery = open(2, 0, true);
        // The progress bar is gone once open has idled the looper.
        assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());

        item(gallery, R.id.video_recycler, 0).performClick();
        VideoGalleryFragment videos = (VideoGalleryFragment) gallery.getSupportFragmentManager().getFragments().get(1);
        // After the rebuild, the array still holds one video and its check is restored.
        remakeView(gallery, videos);
        assertEquals(1, videos.array.size());
        assertTrue(checked(gallery, R.id.video_recycler, 0));
        // One video plus one photo reaches the cap of 2, so the second photo is refused and the
        // toast appears.
        item(gallery, R.id.image_recycler, 0).performClick();
        item(gallery, R.id.image_recycler, 1).performClick();
        assertEquals("Only 2 can be selected", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.fab).performClick();
        // Only photo a, at position 0 because it was modified at 300, comes back, along with the
        // video.
        assertEquals(List.of(photo), paths(results.get(0).getImages()));
        assertEquals(video, results.get(0).getVideos().get(0).getVideoPath());
        assertEquals(1, results.get(0).getVideos().size());
    }

    @Test
    public void clearUndoesEveryPick() throws Exception {
        addPhoto("a.png", 200);
        addPhoto("b.png", 100);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", 200);
        MetaDesiGalleryActivity gallery = open(3, 0, true);
        item(gallery, R.id.image_recycler, 0).performClick();
        item(gallery, R.id.image_recycler, 1).performClick();
        item(gallery, R.id.video_recycler, 0).performClick();

        shadowOf(gallery).clickMenuItem(R.id.action_clear);
        // Clearing posts work to the main looper, so the checks would see stale boxes without this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.selectedList.isEmpty());
        assertFalse(checked(gallery, R.id.image_recycler, 0));
        assertFalse(checked(gallery, R.id.image_recycler, 1));
        assertFalse(checked(gallery, R.id.video_recycler, 0));
        assertFalse(clearItem(gallery).isVisible());
    }

    @Test
    public void submitReturnsThePicksOrAsksForOne() throws Exception {
        String first = addPhoto("a.png", 200);
        String second = addPhoto("b.png", 100);
        MetaDesiGalleryActivity gallery = open(3, 0, true);

        // With no picks, submit only shows a toast. No result is sent and the gallery stays open.
        gallery.findViewById(R.id.fab).performClick();
        assertEquals("Please select media", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(gallery.isFinishing());

        // b, modified at 100, sits at position 1 and is picked before a. The result lists second
        // before first, which is pick order, not grid order.
        item(gallery, R.id.image_recycler, 1).performClick();
        item(gallery, R.id.image_recycler, 0).performClick();
        gallery.findViewById(R.id.fab).performClick();
        assertEquals(1, results.size());
        assertEquals(List.of(second, first), paths(results.get(0).getImages()));
        assertTrue(gallery.isFinishing());
        // Finishing sets push_down_in as the pending enter animation.
        assertEquals(R.anim.push_down_in, shadowOf(gallery).getPendingTransitionEnterAnimationResourceId());

        // After a restart, such as a rotation, picks in the restored grid come back.
        open(3, 0, true);
        gallery = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        item(gallery, R.id.image_recycler, 1).performClick();
        gallery.findViewById(R.id.fab).performClick();
        assertEquals(List.of(second), paths(results.get(1).getImages()));
    }

    @Test
    public void backCancels() {
        MetaDesiGalleryActivity gallery = open(3, 0, true);
        // Back sends exactly one cancel and no result, and the gallery finishes.
        gallery.onBackPressed();
        assertEquals(1, cancels);
        assertTrue(results.isEmpty());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void upCancels() {
        MetaDesiGalleryActivity gallery = open(3, 0, true);
        Toolbar bar = gallery.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The up button is found as an ImageButton child of the Toolbar, since this code has no id
        // for it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertEquals(1, cancels);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void loaderShowsFilesUrisAndDrawablesWithPlaceholderAndFailureImages() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(host);
        final SimpleDraweeView[] views = new SimpleDraweeView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new SimpleDraweeView(host);
            // Each view is 120 by 120 and is laid out inside the host's content view, so each one
            // can be drawn.
            screen.addView(views[i], new FrameLayout.LayoutParams(120, 120));
        }
        host.setContentView(screen);
        File file = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrescoImageLoader loader = FrescoFactory.getLoader();
        // The placeholder is ic_done and the failure image is ic_video.
        FrescoImageLoader.FrescoOption option = loader.newOption(R.drawable.ic_done, R.drawable.ic_video);
        loader.showImage(views[0], file, option);
        loader.showImage(views[1], Uri.fromFile(file), option);
        loader.showImage(views[2], R.drawable.ic_video, option);
        // The file does not exist, so the load fails and Fresco swaps the placeholder for the
        // failure image.
        loader.showImage(views[3], new File("/missing.png"), option);
        // The placeholder is set directly in showImage, before any loading, so this holds right
        // away.
        assertTrue(views[3].getHierarchy().hasPlaceholderImage());

        final Bitmap shown = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        await(() -> {
            // Clearing to transparent each round stops an earlier frame from satisfying the pixel
            // check.
            shown.eraseColor(0);
            views[3].draw(new Canvas(shown));
            // The centre pixel must equal the given opaque colour, which the check expects from
            // the failure image.
            return views[0].getHierarchy().hasImage() && views[1].getHierarchy().hasImage()
                    && views[2].getHierarchy().hasImage() && shown.getPixel(60, 60) == 0xFFE53935;
        });
    }
}
