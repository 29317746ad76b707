/*
 * Shows the device's external-storage images in a three-column grid, most recently modified first,
 * and records taps as picks in the hosting gallery activity. The array is filled once from
 * MediaStore and shared by reference with the adapter, so the activity can clear the selected
 * flags directly and call dataSetChanged to redraw. Each tap toggles the model's flag, adds or
 * removes a Selected(position, 1) entry in the activity's selectedList within the maxNum limit,
 * then updates the clear menu item and fires the static listener. The host must be a
 * MetaDesiGalleryActivity, because the code casts it to one.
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
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.metadesign.gallerylib.R;

import imagetopdf.metadesign.gallerylib.activity.MetaDesiGalleryActivity;
import imagetopdf.metadesign.gallerylib.fresco.FrescoFactory;
import imagetopdf.metadesign.gallerylib.models.ImageModel;
import imagetopdf.metadesign.gallerylib.models.Selected;
import imagetopdf.metadesign.gallerylib.utils.viewutils.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends Fragment {
    /**
     * Static, so every instance uses the listener from the last getInstance call, until one is
     * destroyed.
     */
    private static MetaDesiGalleryActivity.IMediaSelected mediaSelected;
    /**
     * A position in this list is the index stored in Selected, and the activity reads back through
     * it. The order therefore has to stay fixed once loaded.
     */
    public List<ImageModel> array = new ArrayList<>();
    public RecyclerViewAdapter adapter;
    private Activity mActivity;
    private RecyclerView image_recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meta_desi_image_gallery, container, false);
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

    public static ImageGalleryFragment getInstance(MetaDesiGalleryActivity.IMediaSelected mediaSelected) {
        ImageGalleryFragment.mediaSelected = mediaSelected;
        return new ImageGalleryFragment();
    }

    private Activity getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image_recycler = getFragmentActivity().findViewById(R.id.image_recycler);
        // Three columns, scrolling vertically.
        image_recycler.setLayoutManager(new GridLayoutManager(getFragmentActivity(), 3, GridLayoutManager.VERTICAL, false));
        image_recycler.setHasFixedSize(true);

        // The adapter holds this same list object, so rows added by setImages appear after
        // notifyDataSetChanged without being handed over again.
        adapter = new RecyclerViewAdapter(getFragmentActivity(), array);
        image_recycler.setAdapter(adapter);
        setImages();
    }

    private void setImages() {
        // A kept instance whose view is made again, as a pager does, already holds its rows and
        // their picks, so the query runs only for an empty list.
        if (array.isEmpty()) {
            Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN};
            // Rows come sorted by DATE_MODIFIED descending, and only the file path and the date
            // taken are read from each row.
            final Cursor cursor = getFragmentActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
            // On an empty result the cursor is already after the last row, so the loop body never
            // runs and the grid stays empty.
            cursor.moveToFirst();
            Log.d("size", "" + cursor.getCount());
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int column_index_for_date = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
            while (!cursor.isAfterLast()) {
                String absolutePathOfImage = cursor.getString(column_index_data);
                long date = cursor.getLong(column_index_for_date);

                // Each image starts unselected, with its path kept for display and for the result.
                array.add(new ImageModel(absolutePathOfImage, false, 0, date));
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Runs even when no query was made, so a recreated view still shows the rows and picks it
        // kept.
        adapter.notifyDataSetChanged();
    }

    public void dataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private Context con;
        private List<ImageModel> list;

        public RecyclerViewAdapter(Context con, List<ImageModel> listOfAllImages) {
            this.con = con;
            list = listOfAllImages;
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(con).inflate(R.layout.layout_meta_desi_image_item, parent, false);
            return new RecyclerViewAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ImageModel imageModel = list.get(position);
            FrescoFactory.getLoader().showImage(holder.imageView, "file://" + imageModel.getImagePath(), FrescoFactory.newOption(120, 120));

            // Holders are recycled, so both branches set the checkbox and overlay, and no cell
            // keeps another image's state.
            if (imageModel.isSelected()) {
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
            protected SimpleDraweeView imageView;
            protected SmoothCheckBox checkbox;
            private View selectBg;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_photo);
                checkbox = itemView.findViewById(R.id.checkbox);
                selectBg = itemView.findViewById(R.id.transparent_bg);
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
                ImageModel imageModel = list.get(pos);
                Log.d("Image", imageModel.getImagePath());
                if (imageModel.isSelected()) {
                    checkbox.setChecked(false);
                    imageModel.setSelected(false);
                    selectBg.setVisibility(View.GONE);
                    // Finds the entry with this position and type 1, so a video pick at the same
                    // position is left alone.
                    for (int i = 0; i < ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.size(); i++) {
                        Selected sel = ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.get(i);
                        if (sel.getIndex() == pos && sel.getType() == 1) {
                            ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.remove(i);
                            Toast.makeText(con, "remove", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // The limit counts picks from both tabs, for example with maxNum 0 every tap
                    // only shows the message.
                    if (((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.size() < MetaDesiGalleryActivity.maxNum) {
                        checkbox.setChecked(true);
                        imageModel.setSelected(true);
                        selectBg.setVisibility(View.VISIBLE);
                        ((MetaDesiGalleryActivity) getFragmentActivity()).selectedList.add(new Selected(pos, 1));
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
