/*
 * Shows the device's external-storage videos in a three-column grid, most recently modified first,
 * and records taps as picks in the hosting gallery activity. The array is filled once from
 * MediaStore and shared by reference with the adapter, so the activity can clear the selected
 * flags directly and call dataSetChanged to redraw. Each bind starts a CreateThumbnailAsync task
 * for the cell's image. Each tap toggles the model's flag, adds or removes a Selected(position, 2)
 * entry in the activity's selectedList within the maxNum limit, then updates the clear menu item
 * and fires the static listener. The host must be a MetaDesiGalleryActivity, because the code
 * casts it to one.
 */
package imagetopdf.metadesign.gallerylib.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.metadesign.gallerylib.R;

import imagetopdf.metadesign.gallerylib.activity.MetaDesiGalleryActivity;
import imagetopdf.metadesign.gallerylib.models.Selected;
import imagetopdf.metadesign.gallerylib.models.VideoModel;
import imagetopdf.metadesign.gallerylib.task.CreateThumbnailAsync;
import imagetopdf.metadesign.gallerylib.utils.viewutils.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoGalleryFragment provides you list of videos which are present in file system.
 * List<VideoModel> array holds all videos present in your phone gallery.
 *
 */
public class VideoGalleryFragment extends Fragment {
    /**
     * A position in this list is the index stored in Selected, and the activity reads back through
     * it. The order therefore has to stay fixed once loaded.
     */
    public List<VideoModel> array = new ArrayList<>();
    public RecyclerViewAdapter adapter;
    private Activity mActivity;
    private ProgressBar progressBar;
    private RecyclerView video_recycler;
    /**
     * Static, so every instance shares the listener from the last getInstance call, until one is
     * destroyed.
     */
    private static MetaDesiGalleryActivity.IMediaSelected mediaSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meta_desi_video_gallery, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the nested adapter and holder classes can reach the hosting activity's
        // selectedList and menu methods.
        mActivity = (Activity) context;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener belongs to the gallery activity; dropping it lets a finished one go.
        mediaSelected = null;
    }

    public static VideoGalleryFragment getInstance(MetaDesiGalleryActivity.IMediaSelected mediaSelected) {
        VideoGalleryFragment.mediaSelected = mediaSelected;
        return new VideoGalleryFragment();
    }

    private Activity getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the activity rather than the inflated fragment view.
        progressBar = getFragmentActivity().findViewById(R.id.progressBar);
        video_recycler = getFragmentActivity().findViewById(R.id.video_recycler);
        video_recycler.setLayoutManager(new GridLayoutManager(getFragmentActivity(), 3, GridLayoutManager.VERTICAL, false));
        video_recycler.setHasFixedSize(true);

        // The adapter holds this same list object, so rows added by getData appear after
        // notifyDataSetChanged without being handed over again.
        adapter = new RecyclerViewAdapter(getFragmentActivity(), array);
        video_recycler.setAdapter(adapter);

        getData();
    }

    private void getData() {
        // A kept instance whose view is made again, as a pager does, already holds its rows and
        // their picks, so the query runs only for an empty list.
        if (array.isEmpty()) {
            Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN};
            // Rows come sorted by DATE_MODIFIED descending, and only the file path and the date
            // taken are read from each row.
            Cursor cursor = getFragmentActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
            // On an empty result the cursor is already after the last row, so the loop body never
            // runs and the grid stays empty.
            cursor.moveToFirst();
            Log.d("size", "" + cursor.getCount());
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int column_date = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN);

            while (!cursor.isAfterLast()) {
                String absolutePathOfVideo = cursor.getString(column_index_data);
                long dateTime = cursor.getLong(column_date);

                // Each video starts unselected, with its path kept for the thumbnail and for the
                // result.
                array.add(new VideoModel(absolutePathOfVideo, false, 0, dateTime));
                cursor.moveToNext();
            }
            cursor.close();
        }

        // The progress bar is hidden after loading whether or not any rows were found, and also on
        // a recreated view that skipped the query.
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void dataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private Context con;
        private List<VideoModel> list;

        public RecyclerViewAdapter(Context con, List<VideoModel> listOfAllVideos) {
            this.con = con;
            list = listOfAllVideos;
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(con).inflate(R.layout.layout_meta_desi_video_item, parent, false);
            return new RecyclerViewAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoModel videoModel = list.get(position);
            // A new thumbnail task starts on every bind, including rebinds after a tap or a clear.
            // It is given the video path and this holder's image view.
            new CreateThumbnailAsync(con, holder.imageView).execute(videoModel.getVideoPath());
            // Set on each bind, so every recycled cell shows the video badge.
            holder.iv_is_video.setVisibility(View.VISIBLE);
            // Holders are recycled, so both branches set the checkbox and overlay, and no cell
            // keeps another video's state.
            if (videoModel.isSelected()) {
                holder.checkbox.setChecked(true);
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setChecked(false);
                holder.selectBg.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected SmoothCheckBox checkbox;
            private View selectBg;
            private ImageView iv_is_video;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_photo);
                checkbox = itemView.findViewById(R.id.checkbox);
                selectBg = itemView.findViewById(R.id.transparent_bg);
                iv_is_video = itemView.findViewById(R.id.iv_is_video);
                // A tap anywhere on the cell toggles the pick, not only on the checkbox.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSelection();
                    }
                });
            }


            public void handleSelection() {
                // The adapter position at tap time becomes the Selected index that the activity
                // later uses in onClick.
                int pos = getAdapterPosition();
                VideoModel videoModel = list.get(pos);
                Log.d("Image", videoModel.getVideoPath());
                if (videoModel.isSelected()) {
                    checkbox.setChecked(false);
                    videoModel.setSelected(false);
                    selectBg.setVisibility(View.GONE);
                    for (int i = 0; i < ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.size(); i++) {
                        Selected sel = ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.get(i);
                        // Type 2 marks a video entry, so a photo pick at the same position is left
                        // alone.
                        if (sel.getIndex() == pos && sel.getType() == 2) {
                            ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.remove(i);

                        }
                    }
                } else {
                    // The limit counts picks from both tabs. For example, with maxNum 2 and one
                    // photo picked, one video fits and the next tap shows the message.
                    if (((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.size() < MetaDesiGalleryActivity.maxNum) {
                        checkbox.setChecked(true);
                        videoModel.setSelected(true);
                        selectBg.setVisibility(View.VISIBLE);
                        ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.add(new Selected(pos, 2));
                    } else {
                        ((MetaDesiGalleryActivity) mActivity).showMsg();
                    }
                }

                // The clear item is visible exactly when at least one pick exists in either tab.
                if (((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.size() == 0) {
                    ((MetaDesiGalleryActivity) getFragmentActivity()).hide();
                } else {
                    ((MetaDesiGalleryActivity) getFragmentActivity()).setVisible();

                }
                // The listener is static and is nulled in onDestroy, so it may be absent.
                if (mediaSelected != null) {
                    mediaSelected.mediaSelected();
                }
            }
        }
    }
}
