package com.norlavex.support.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends an image file to the app a share opens (Weibo, Naver Cafe): uriFor gives the file a
 * content address, readable only by an app the share intent grants it to. share opens that app's
 * share screen.
 */
public class ShareFileProvider extends ContentProvider {

    /**
     * Opens the share screen of the app packageName with the subject and text, and with the image
     * file at imagePath when it is not null. False, after the player is told uninstalledText, when
     * that app is not installed; an exception when its screen can't be opened.
     */
    public static boolean share(Activity activity, String packageName, int uninstalledText, String subject,
                                String text, String imagePath) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.toast(activity, activity.getString(uninstalledText));
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName)
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, uriFor(activity, imagePath));
        }
        activity.startActivity(intent);
        return true;
    }

    public static Uri uriFor(Context context, String path) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".egls.share")
                .path(new File(path).getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
