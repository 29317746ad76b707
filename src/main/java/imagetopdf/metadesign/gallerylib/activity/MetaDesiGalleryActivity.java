/*
 * Hosts a two-tab picker of device photos and videos and hands the picks to a callback supplied by
 * the caller. Callers launch it through the static start method, which stores the limit, theme and
 * callback in static fields before the activity exists, so onCreate and the fragments can read
 * them. Both tab fragments add and remove Selected entries (a position plus type 1 for image or 2
 * for video) in the shared selectedList, and show or hide the clear menu item through setVisible
 * and hide. onClick maps those entries back to models in each fragment's array and delivers them,
 * while back and Up report a cancel instead.
 */
package imagetopdf.metadesign.gallerylib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.metadesign.gallerylib.R;

import imagetopdf.metadesign.gallerylib.fragment.ImageGalleryFragment;
import imagetopdf.metadesign.gallerylib.fragment.VideoGalleryFragment;
import imagetopdf.metadesign.gallerylib.listeners.IGalleryResult;
import imagetopdf.metadesign.gallerylib.models.GalleryResult;
import imagetopdf.metadesign.gallerylib.models.ImageModel;
import imagetopdf.metadesign.gallerylib.models.Selected;
import imagetopdf.metadesign.gallerylib.models.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * MetaDesiGalleryActivity class provides UI and support for the image/video gallery.
 *
 */
public class MetaDesiGalleryActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 4;
    /**
     * Caps the combined size of selectedList across both tabs, since each fragment only adds while
     * size < maxNum. For example, with maxNum 3 and two photos picked, one video can still be
     * picked, and the next tap shows errorMsg.
     */
    public static int maxNum;
    /**
     * Set only by start and null-checked before each use, so a launch without a callback still
     * runs but reports nothing.
     */
    private static IGalleryResult iGalleryResult;
    private static String errorMsg;
    /**
     * Zero means start gave no theme, and the activity keeps its manifest theme.
     */
    private static int theme;
    /**
     * Picks in tap order, each holding a position into imageGallery.array or videoGallery.array
     * rather than a model.
     */
    public List<Selected> selectedList = new ArrayList<>();
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageGalleryFragment imageGallery;
    private VideoGalleryFragment videoGallery;
    private MenuItem menu_clear;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the views are inflated
        // with the old theme.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meta_desi_gallery);
        initializeViews();
        // The pager, and with it the fragments that query MediaStore on view creation, is only set
        // up once read access is held.
        checkForPermissions();
    }

    /**
     * Method for checking permission for READ_EXTERNAL_STORAGE
     */
    private void checkForPermissions() {
        // Without the permission, the pager waits for the answer in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            setupViewPager(viewPager);
        }
    }

    /**
     * Initialization of ViewPager
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // The photos tab comes first, then the videos tab; the tabs show the page titles.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(imageGallery, getString(R.string.photos));
        adapter.addFragment(videoGallery, getString(R.string.videos));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Initializing Views
     */
    private void initializeViews() {
        // Up reports a cancel (onOptionsItemSelected). A theme without an action bar has none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewPager = findViewById(R.id.viewPager);
        fab = findViewById(R.id.fab);
        tabLayout = findViewById(R.id.tabs);
        // The same listener goes to both fragments, which call it after each tap has updated
        // selectedList.
        IMediaSelected mediaSelected = new IMediaSelected() {
            @Override
            public void mediaSelected() {
                if (selectedList.size() > 0) {
                }
            }
        };
        imageGallery = ImageGalleryFragment.getInstance(mediaSelected);
        videoGallery = VideoGalleryFragment.getInstance(mediaSelected);

        // Built once, so it uses the maxNum stored by start, for example maxNum 5 gives the "only"
        // string, then 5, then the "selected" string.
        errorMsg = getString(R.string.only) + " " + maxNum + " " + getString(R.string.selected);
    }

    public void showMsg() {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * OnClick for Action Button
     *
     * @param v
     */
    public void onClick(View v) {

        List<ImageModel> imagesList = new ArrayList<>();
        List<VideoModel> videosList = new ArrayList<>();
        // Type 1 picks from the photo list and any other type from the video list. For example,
        // [(3,1),(0,2)] yields the image at position 3 and the video at position 0, in tap order
        // within each list.
        for (Selected sel : selectedList) {
            if (sel.getType() == 1) {
                imagesList.add(imageGallery.array.get(sel.getIndex()));
            } else {
                videosList.add(videoGallery.array.get(sel.getIndex()));
            }
        }
        // Nothing picked keeps the gallery open. Otherwise the result is sent before finish so the
        // caller gets it while this activity is closing.
        if (imagesList.size() <= 0 && videosList.size() <= 0) {
            Toast.makeText(this, "Please select media", Toast.LENGTH_SHORT).show();
        } else {
            if (iGalleryResult != null) {
                iGalleryResult.getResult(new GalleryResult(imagesList, videosList));
            }
            this.finish();
            this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Clearing unsets the flag on each picked model first, because the grids draw checkboxes
        // from those flags, not from selectedList.
        if (id == R.id.action_clear) {
            for (Selected sel : selectedList) {
                if (sel.getType() == 1) {
                    imageGallery.array.get(sel.getIndex()).setSelected(false);
                } else {
                    videoGallery.array.get(sel.getIndex()).setSelected(false);
                }
            }
            // Rebinds both grids so the checkboxes follow the cleared flags.
            imageGallery.dataSetChanged();
            videoGallery.dataSetChanged();
            selectedList.clear();
            hide();
        } else if (id == android.R.id.home) {
            if (iGalleryResult != null) {
                iGalleryResult.cancel();
            }
            finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides clear each time the menu is prepared. The fragments reveal it through setVisible
        // once a pick exists.
        menu_clear = menu.findItem(R.id.action_clear);
        menu_clear.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    public void setVisible() {
        // menu_clear is null until the menu is first prepared, so calls from the fragments before
        // then do nothing.
        if (menu_clear != null) {
            menu_clear.setVisible(true);
        }
    }

    public void hide() {
        if (menu_clear != null) {
            menu_clear.setVisible(false);
        }
    }

    /**
     * Start Activity from Here
     *
     * @param activity
     * @param maxNumber
     * @param initialTheme
     * @param iGalleryResult
     */
    public static void start(Activity activity, int maxNumber, int initialTheme, IGalleryResult iGalleryResult) {
        // These statics must be set before startActivity because onCreate reads them. A later
        // start call replaces them for any open gallery.
        maxNum = maxNumber;
        theme = initialTheme;
        MetaDesiGalleryActivity.iGalleryResult = iGalleryResult;
        Intent intent = new Intent(activity, MetaDesiGalleryActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel rather than the current picks.
        if (iGalleryResult != null) {
            iGalleryResult.cancel();
        }
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Only a grant re-checks and sets up the pager. A denial is not asked again here, as
                // the system answers at once when the user chose never to be asked, which would loop.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForPermissions();
                }
                break;
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restart the pager shows the restored fragment instead of getItem's, so the
            // fields that onClick and clear read are pointed at the one shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The pager holds only these two fragments, so anything not a photo gallery is cast as
            // the video one.
            if (fragment instanceof ImageGalleryFragment) {
                imageGallery = (ImageGalleryFragment) fragment;
            } else {
                videoGallery = (VideoGalleryFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Called by both fragments after each tap is handled.
     */
    public interface IMediaSelected {
        void mediaSelected();
    }
}
