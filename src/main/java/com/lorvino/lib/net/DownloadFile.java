package com.lorvino.lib.net;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.hh.ad.webapp.dto.ADResponse;
import com.lorvino.comm.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands APK downloads to Android's DownloadManager.
 */
public class DownloadFile {

    private static final DownloadFile INSTANCE = new DownloadFile();

    // file name -> the DownloadManager id of its last download
    private final Map<String, Long> downloads = new HashMap<>();

    public static DownloadFile getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the url, saved as fileName in the app's external download folder; false, with
     * nothing queued, while that file is still being downloaded.
     */
    public synchronized boolean downloadAPK(Context context, String url, ADResponse.ADEvent event, String fileName,
                                            String posId, ADResponse.Creative creative, String clickId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Long id = downloads.get(fileName);
        if (id != null && isDownloading(dm, id)) {
            Logger.i("already downloading " + fileName);
            return false;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloads.put(fileName, dm.enqueue(request));
        Logger.i("download " + fileName + " for " + posId);
        return true;
    }

    // Neither finished nor failed yet
    private boolean isDownloading(DownloadManager dm, long id) {
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
        try {
            return cursor.moveToFirst() && (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    & (DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED)) == 0;
        } finally {
            cursor.close();
        }
    }
}
