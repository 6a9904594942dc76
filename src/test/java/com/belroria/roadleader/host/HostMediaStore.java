/*
 * A content provider for the media authority, backed by an in-memory SQLite table of images. boot
 * registers it with Robolectric, then writes three single-colour JPEGs to DCIM/Camera on external
 * storage. It inserts one row per file through the content resolver, so the app's queries read
 * back those rows.
 */
package com.belroria.roadleader.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the device's media store (MediaStore, authority "media"), the pictures a gallery
 * lists: a table of images the camera adds to and apps query. At boot the device's camera folder
 * holds a few plain pictures of one colour each.
 */
public class HostMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the media store and puts the pictures in it. */
    static void boot(Context context) {
        // The provider must be registered before the inserts below, which reach it through the
        // content resolver.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Color[] colors = {new Color(0x3a7bd5), new Color(0x2e8b57), new Color(0xe67e22)};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(camera, "IMG_000" + (i + 1) + ".jpg");
            // Each picture is 800x600, matching the width and height put in its row.
            BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 800, 600);
            g.dispose();
            try {
                ImageIO.write(image, "jpg", file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.Images.Media.WIDTH, 800);
            row.put(MediaStore.Images.Media.HEIGHT, 600);
            row.put(MediaStore.Images.Media.SIZE, file.length());
            // Each picture is added one second after the one before, so IMG_0003 is the newest by
            // date_added.
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + i);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so the rows last only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " width INTEGER, height INTEGER, _size INTEGER, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI ending in an id, such as .../images/media/3, selects that one row and replaces
        // whatever selection the caller passed; the collection URI ends in "media" and keeps the
        // caller's selection.
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from insert is appended to the URI the caller used, giving the new row's URI;
        // a failed insert gives -1.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }
}
