/*
 * Content provider that gives read-only access to local files through content URIs whose path is
 * the file's own path. The framework calls attachInfo with the manifest entry, which must be
 * non-exported and grant URI permissions; attachInfo then stores the entry's authority in a static
 * field that getUriForFile uses to build URIs. openFile turns a URI back into a File and opens it.
 * query returns null and the other data operations throw UnsupportedOperationException.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareFileProvide extends ContentProvider {
    /**
     * Set only by attachInfo; it stays null until the provider is attached, and URIs built before
     * then have no authority.
     */
    public static String authority;
    //builds a content Uri for the file.
    public static Uri getUriForFile(File file) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .path(file.getPath())
                .build();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Ensure provider is not exported
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }
        authority = info.authority;
    }
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not support by this provider");
    }
    @Override
    public boolean onCreate() {
        return true;
    }
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not support by this provider");
    }
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Not support by this provider");
    }
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored, so files are always opened read-only; a missing file
        // raises FileNotFoundException.
        File file = new File(uri.getPath());
        int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, fileMode);
    }
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not support by this provider");
    }
}
