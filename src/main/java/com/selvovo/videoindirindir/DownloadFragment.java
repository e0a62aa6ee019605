/*
 * Lists the .mp4 files in the public Downloads folder and opens a tapped one in a video player.
 * showDownloads rebuilds the list when the page resumes, and again when it becomes visible while
 * already resumed. It also refills videos in the same order as the adapter's names, so a row
 * position indexes straight into that array.
 */
package com.selvovo.videoindirindir;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class DownloadFragment extends ListFragment
{
    /**
     * Runs parallel to the adapter's rows. onListItemClick relies on showDownloads having filled
     * it, and onResume sees to that before any row can be tapped.
     */
    private File[] videos;

    /**
     * position is ignored, and every call gives a new fragment with no arguments.
     */
    public static DownloadFragment newInstance(int position) {
        return new DownloadFragment();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        showDownloads();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can keep this page resumed while it is off screen, so becoming visible reloads
        // files that appeared meanwhile. Calls made before the fragment is resumed are left to
        // onResume.
        if (isVisibleToUser && isResumed())
            showDownloads();
    }

    // The videos that RxDownloader saved in the public Downloads folder.
    void showDownloads()
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only names ending exactly in ".mp4" pass, so "clip.MP4" is left out, and subfolders are
        // not searched.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        });
        // listFiles gives null when the folder is missing or can't be read, so the page shows an
        // empty list instead of failing.
        videos = files == null ? new File[0] : files;
        ArrayList<String> names = new ArrayList<String>();
        for (File video : videos)
            names.add(video.getName());
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(videos[position]), "video/*");
        startActivity(intent);
    }
}
