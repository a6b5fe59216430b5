/*
 * Stand-in for the phone's media store (MediaStore's provider, authority "media"), which a camera
 * and a gallery share: insert gives a new picture's content Uri, and a query of that Uri gives the
 * picture's file (MediaStore.Images.Media.DATA), which the camera writes.
 * Register it with Robolectric.setupContentProvider(Gallery.class, "media").
 */
package ru.bralevan.lovehunter.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {

    private final List<File> pictures = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String title = values != null && values.getAsString(MediaStore.Images.Media.TITLE) != null
                ? values.getAsString(MediaStore.Images.Media.TITLE) : "IMG_" + pictures.size();
        File dir = new File(getContext().getCacheDir(), "DCIM");
        dir.mkdirs();
        pictures.add(new File(dir, title + "_" + pictures.size() + ".png"));
        return ContentUris.withAppendedId(uri, pictures.size());
    }

    private synchronized File file(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > pictures.size()) throw new FileNotFoundException(uri.toString());
        return pictures.get((int) id - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = file(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (MediaStore.Images.Media.DATA.equals(projection[i])) row[i] = file.getAbsolutePath();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * Delete and update change nothing and report 0 rows, unlike Android's media store, which
     * removes or updates the matching entry.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
