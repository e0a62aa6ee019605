/*
 * Drives MainActivity under Robolectric against the local video API server: pager tabs, the
 * storage request, search rows, playing and downloading a picked quality, ad logging and the
 * downloads page. One server serves the whole class on a free port, and the JVM's HTTP proxy
 * settings route the app's http requests to it. Searches and quality dialogs finish
 * asynchronously, so the helpers poll with waitFor, which drains the main looper between checks.
 * startGranted grants storage before the activity is built, and page finds pager fragments by
 * their switcher tag.
 */
package com.selvovo.videoindirindir;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import videoapi.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Shared by every test in the class, since it is started once before them and stopped once
     * after.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startVideoApi() throws Exception
    {
        // Port 0 lets the OS choose a free port, which is read back from getAddress.
        server = VideoApiServer.start(0);
        // These are JVM-wide properties, so plain http requests from the app go to this server as
        // a proxy. The server therefore sees absolute URIs that carry the video.example host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopVideoApi()
    {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void startShowsBothPagesAndAsksForStorage()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PagerTabStrip holds the previous, current and next titles as children 0, 1 and 2. At
        // page 0, children 1 and 2 are therefore the current and next titles.
        PagerTabStrip strip = (PagerTabStrip) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("Search", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Downloads", ((TextView) strip.getChildAt(2)).getText().toString());
        assertTrue(page(activity, 0) instanceof SampleFragment);
        assertTrue(page(activity, 1) instanceof DownloadFragment);
        // Without a prior grant, starting the activity asks for READ_EXTERNAL_STORAGE.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedStorageIsNotAskedFor()
    {
        // A null result means no permission request was made at all.
        assertNull(shadowOf(startGranted()).getLastRequestedPermission());
    }

    @Test
    public void searchListsMatchingRowsSplitAtDash()
    {
        ListAdapter rows = search(startGranted(), "Cat video", 2);
        // The spaces around the dash stay on both halves. A title with no dash gives an empty
        // description, as in the next row.
        assertRow(rows, 0, "Funny cats ", " piano cat video", "3:12");
        assertRow(rows, 1, "Cat video compilation", "", "10:05");
    }

    @Test
    public void thumbnailPlaysPickedQuality()
    {
        MainActivity activity = startGranted();
        ListAdapter rows = search(activity, "cat video", 2);
        // Item 1 is the second quality, and the positive button plays it rather than downloading.
        pickSecondQuality(rows, 1, R.id.playicon).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effect reaches the activity only once queued main-looper tasks run.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://video.example/media/2-480.mp4", intent.getDataString());
        assertEquals("video/*", intent.getType());
        // The next video's dialog, left unpicked, plays its first quality and not the last pick.
        qualities(rows, 0, R.id.playicon).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Row 0 with no item picked plays its first quality.
        assertEquals("http://video.example/media/1-360.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadEnqueuesPickedQualityNamedByTitle()
    {
        MainActivity activity = startGranted();
        // The negative button downloads the picked quality instead of playing it.
        pickSecondQuality(search(activity, "thunderstruck", 1), 0, R.id.downloadicon).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(Uri.parse("http://video.example/media/3-720.mp4"), shadowOf(request).getUri());
        // The saved file is named from the row's title with ".mp4" appended.
        assertEquals("AC_DC live - Thunderstruck.mp4", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void adIsRequestedWithFirstRowAndOnlyShownWhenLoaded()
    {
        ListAdapter rows = search(startGranted(), "thunderstruck", 1);
        // The first log under this tag is written during the search itself, before any dialog is
        // opened.
        assertEquals("request ediyirum shown.", ShadowLog.getLogsForTag("burdaym").get(0).msg);
        pickSecondQuality(rows, 0, R.id.downloadicon);
        // The InterstitialAd stub's isLoaded is always false, so opening a dialog takes the
        // not-ready branch.
        assertEquals("Interstitial ad was not ready to be shown.", ShadowLog.getLogsForTag("burdaym").get(1).msg);
    }

    @Test
    public void downloadsPageListsVideosAnewAndPlaysOne() throws Exception
    {
        MainActivity activity = startGranted();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs ensures the folder exists before the files are created in it.
        downloads.mkdirs();
        File video = new File(downloads, "clip.mp4");
        // notes.txt checks that the .mp4 filter leaves other files out of the list.
        assertTrue(video.createNewFile() && new File(downloads, "notes.txt").createNewFile());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        ListView list = ((DownloadFragment) page(activity, 1)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("clip.mp4", list.getAdapter().getItem(0));
        // Goes through onListItemClick with position 0, the only row.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(video), intent.getData());
        assertEquals("video/*", intent.getType());
    }

    private static MainActivity startGranted()
    {
        // The grant comes before the activity is built, so the permission is already held when it
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment page(MainActivity activity, int position)
    {
        // Pager fragments are found by the tag format "android:switcher:<pager id>:<position>".
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static ListAdapter search(MainActivity activity, String query, final int count)
    {
        final SampleFragment page = (SampleFragment) page(activity, 0);
        // true submits the query, as if the user had pressed search.
        page.search.setQuery(query, true);
        // Waits until the row count equals count exactly; any other count fails once waitFor gives
        // up.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.list.getAdapter() != null && page.list.getAdapter().getCount() == count;
            }
        });
        return page.list.getAdapter();
    }

    // Taps the row's view and waits for a new quality dialog.
    private static AlertDialog qualities(ListAdapter rows, int row, int viewId)
    {
        // Kept so that a dialog left over from an earlier tap is not mistaken for the new one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rows.getView(row, null, null).findViewById(viewId).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog pickSecondQuality(ListAdapter rows, int row, int viewId)
    {
        AlertDialog dialog = qualities(rows, row, viewId);
        // Selects the second item and leaves the dialog open for the caller to press a button.
        shadowOf(dialog).clickOnItem(1);
        return dialog;
    }

    private static void assertRow(ListAdapter rows, int row, String title, String description, String duration)
    {
        // A null convertView makes the adapter inflate a fresh row to read from.
        View view = rows.getView(row, null, null);
        assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(description, ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals(duration, ((TextView) view.findViewById(R.id.duration)).getText().toString());
    }

    // Volley's replies and AsyncTask's onPostExecute come through the main looper.
    private static void waitFor(Callable<Boolean> condition)
    {
        try {
            // 500 rounds of 20 ms allow about ten seconds. Each round runs queued main-looper
            // tasks, then sleeps so the network threads can progress.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Turns a timeout into an ordinary assertion failure.
            assertTrue(condition.call());
        } catch (Exception e) {
            // assertTrue's AssertionError is an Error, so it passes through uncaught. Only
            // exceptions from the condition or from Thread.sleep get wrapped here.
            throw new AssertionError(e);
        }
    }
}
