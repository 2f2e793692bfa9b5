/*
 * Keeps every media row in one in-memory SQLite table named files, served as a content provider
 * under the media store authority. install registers it with Robolectric, which calls onCreate to
 * build the table. addImage writes a JPEG and addMedia takes an existing file; both go through
 * add, which inserts a row. insert stamps media_type from the URI path, and query filters on that
 * same value when the path names images, audio or video. update and delete ignore the URI and act
 * on every row the selection matches.
 */
package com.zenderel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store, the host's part under Robolectric: a "media" provider over one SQLite
 * table, filled by the tests and the launcher with pictures, videos and sounds that they make.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate with a null path, so the database lives only in memory for the
     * provider's lifetime; every call below needs onCreate to have run first.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        // Robolectric builds the provider, runs onCreate and registers it for
        // MediaStore.AUTHORITY, so content resolver calls on media URIs reach this instance.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, _size INTEGER,"
                + " width INTEGER, height INTEGER, artist TEXT, album TEXT, is_music INTEGER, relative_path TEXT)");
        return true;
    }

    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (path.contains("/audio/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (path.contains("/video/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        int type = mediaType(uri);
        // Only a known type adds the filter; -1 leaves the query over every row of every type.
        if (type >= 0) {
            qb.appendWhere("media_type=" + type);
        }
        return qb.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Overwrites any media_type the caller put; a URI of unknown type stores -1, and a query
        // on a typed URI never returns that row.
        values.put("media_type", mediaType(uri));
        // The row id from db.insert becomes the last path segment; the first image listed gives
        // .../images/media/1 because the ids autoincrement from 1.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Makes a solid-colour JPEG in dir and lists it as an image of that folder. */
    public void addImage(File dir, String name, int color, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 90; the row then gets duration 0 and the bitmap's width and height.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg", 0, width, height);
    }

    /** Lists an existing file (made with ffmpeg) as a video or a sound. */
    public void addMedia(Uri uri, File file, String mime, long durationMs) {
        add(uri, file, mime, durationMs, 0, 0);
    }

    private void add(Uri uri, File file, String mime, long durationMs, int width, int height) {
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName());
        v.put("mime_type", mime);
        // Rows from the same folder share a bucket_id, taken from the hash of the folder's
        // absolute path; bucket_display_name is the folder's own name, e.g. Camera for
        // DCIM/Camera.
        v.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
        v.put("bucket_display_name", file.getParentFile().getName());
        // date_added and date_modified are in seconds, while datetaken keeps milliseconds.
        v.put("date_added", now / 1000);
        v.put("date_modified", now / 1000);
        v.put("datetaken", now);
        v.put("duration", durationMs);
        v.put("_size", file.length());
        v.put("width", width);
        v.put("height", height);
        // Every row is flagged is_music, whatever its media type.
        v.put("is_music", 1);
        insert(uri, v);
    }
}
