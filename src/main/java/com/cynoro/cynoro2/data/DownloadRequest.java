package com.cynoro.cynoro2.data;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * A page's download, kept while the storage permission is asked for.
 */
public abstract class DownloadRequest implements Parcelable {

    public abstract String url();

    @Nullable
    public abstract String contentDisposition();

    @Nullable
    public abstract String mimetype();

    public static DownloadRequest create(String url, String contentDisposition, String mimetype) {
        return new AutoValue_DownloadRequest(url, contentDisposition, mimetype);
    }
}
