// Replacement for RxDownloader, which is not served here: the members the app calls,
// handing each download to Android's DownloadManager, saved in the public Downloads folder.
package com.esafirm.rxdownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class RxDownloader
{
    private final DownloadManager downloadManager;

    private RxDownloader(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static RxDownloader getInstance(Context context) {
        return new RxDownloader(context.getApplicationContext());
    }

    public void download(String url, String filename, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        downloadManager.enqueue(request);
    }
}
