/*
 * Adds a MIME filter to collection queries and passes every other call unchanged to Robolectric's
 * MediaStore provider.
 */
package imagetopdf.metadesign.gallerylib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the part of the device's MediaStore that Robolectric's FakeMediaProvider lacks: it
 * keeps every file in one table and lists all of them for any collection, where a device lists
 * only the collection's own media. This narrows the photo and video collections to their MIME
 * type and hands everything else on to Robolectric's provider. TestMyApplication installs it.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final ContentProvider files = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // external/images/media has three segments and gets MIME_TYPE LIKE 'image/%' added. An
        // item URI adds its id as a fourth segment and passes unfiltered.
        if (path.size() == 3 && (path.get(1).equals("images") || path.get(1).equals("video"))) {
            selection = DatabaseUtils.concatenateWhere(selection, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{(path.get(1).equals("images") ? "image" : "video") + "/%"});
        }
        return files.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return files.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return files.insert(uri, values);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return files.openFile(uri, mode);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return files.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return files.update(uri, values, selection, selectionArgs);
    }
}
