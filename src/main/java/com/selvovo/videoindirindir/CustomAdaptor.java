/*
 * Binds search results to list rows, each showing a thumbnail, a split title, a duration and two
 * icons that both start a details lookup for that row. A lookup runs MyTask, which queues a Volley
 * GET through GetMp4File. The listener refills the shared quality and downloadable lists and opens
 * ShowQualityDialog, whose buttons pass the chosen stream URL to a video viewer or to
 * RxDownloader. Interstitial ads are loaded on the first row bind, then shown or reloaded on a
 * three-tap cycle of download clicks. The four constructor lists are read at the same row
 * position, so they must match in length and order.
 */
package com.selvovo.videoindirindir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.esafirm.rxdownloader.RxDownloader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdaptor extends ArrayAdapter<String>
{
    /**
     * Counts download taps for the ad cycle in the download listener; it is never reset, so the
     * cycle carries on across rows.
     */
    int downloadClicks = 0;
    /**
     * Used only so that the first getView call loads an interstitial; after that it just grows.
     */
    int viewCount = 0;
    final Activity context;
    /**
     * title backs the adapter itself, so its size is the row count, and imageUrl, downloadUrl and
     * time are read at the same index; downloadable is replaced by each details response.
     */
    ArrayList<String> title,imageUrl,downloadUrl,time,downloadable;
    LayoutInflater inflater;
    private MediaPlayer mediaplayer;
    /**
     * Quality labels from the latest details response, index-aligned with downloadable.
     */
    ArrayList<String> quality;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX ";
    private InterstitialAd interstitialAd;
    String storeDir;
    private ProgressDialog pDialog;
    /**
     * Index into quality and downloadable picked in the dialog; ShowQualityDialog sets it back to
     * 0 each time it opens.
     */
    int selected = 0;
    public CustomAdaptor(Activity context, ArrayList<String> title,
                         ArrayList<String> imageUrl, ArrayList <String> downloadUrl, ArrayList <String>  time)
    {
        // Passing title makes ArrayAdapter report title.size() as the number of rows.
        super(context, R.layout.list_row, title);

        this.context = context;
        this.title = title;
        this.imageUrl = imageUrl;
        this.downloadUrl = downloadUrl;
        this.time = time;
    }

    @Override
    public View getView(final int position,View view,ViewGroup parent)
    {
        storeDir = Environment.getExternalStorageDirectory().toString()+ "/VideoDownload";
        Log.i("Amk",storeDir);

        // Only the first bind requests an ad, which also makes sure interstitialAd is set before
        // any row's download listener can call ShowAds.
        if(viewCount == 0)
            AdsRequest();
        viewCount++;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores the recycled view, so the listeners below
        // always capture this call's position.
        View listViewItem = inflater.inflate(R.layout.list_row, parent, false);

        TextView titleTxt = listViewItem.findViewById(R.id.title);
        TextView descriptionTxt = listViewItem.findViewById(R.id.description);
        TextView durTxt = listViewItem.findViewById(R.id.duration);

        final ImageView play = listViewItem.findViewById(R.id.playicon);
        ImageView download = listViewItem.findViewById(R.id.downloadicon);
        Picasso.with(getContext()).load(imageUrl.get(position)).resize(200,200).into(play);
        // Text before the first hyphen is the title and text between the first and second hyphen
        // the description, e.g. "Song - Artist" gives "Song " and " Artist"; without a hyphen the
        // description keeps its layout text.
        titleTxt.setText(title.get(position).split("-")[0]);
        if(title.get(position).contains("-"))
            descriptionTxt.setText(title.get(position).split("-")[1]);
        durTxt.setText(time.get(position));

        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the thumbnail runs the same details lookup as the download icon, but
                // leaves the ad cycle untouched.
                new MyTask(position).execute();
            }
        });

        download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps cycle in threes: counts 0, 3, 6 show the ad, counts 1, 4, 7 load a new one,
                // and counts 2, 5, 8 do neither, so a fresh ad is loading before the next showing
                // tap.
                if(downloadClicks%3 == 0 ){
                    ShowAds();
                }

                else if((downloadClicks+2)%3 == 0 ){
                    AdsRequest();
                }
                downloadClicks++;
                // The lookup starts whether or not an ad was shown.
                new MyTask(position).execute();
            }
        });

        return listViewItem;
    }

     void ShowAds()
    {

        Log.d("", "onAdLoaded");

        // If the last load has not finished, a new load starts so that a later showing tap may
        // find an ad ready.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        else
        {
            Log.d("burdaym", "Interstitial ad was not ready to be shown.");
            AdsRequest();
        }

    }

     void AdsRequest()
    {
        // Replaces the previous ad object, discarding it even if it had already loaded.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        // Emulators and the listed device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE") // An example device ID
                .build();


        interstitialAd.loadAd(adRequest);
        Log.d("burdaym", "request ediyirum shown.");

    }

    /**
     * Runs the details lookup for one row off the main thread; the other callbacks only call their
     * super versions.
     */
    class MyTask extends AsyncTask<Void, Void, Void>
    {

        int position;
        public MyTask(int position) {
            this.position = position;

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The row's page link is URL-encoded so that it travels as a single query parameter.
            String url = " http://video.example/api/SearchVideoDetail?url=" + Uri.encode(downloadUrl.get(position));
            // GetMp4File only queues the request, so this returns at once and the result arrives
            // later through the Volley listener.
            GetMp4File(url,position);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    void GetMp4File(String url, final int position)
    {
        System.out.print("Hey");
        // A new queue is made for each lookup and stopped in whichever callback runs, so it serves
        // only this one request.
        final RequestQueue rq = Volley.newRequestQueue(getContext());
        JsonObjectRequest jsonrequest = new JsonObjectRequest(Request.Method.GET,url,null,

                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        rq.stop();
                        // Both lists are replaced rather than appended to, so the dialog shows
                        // only this response's qualities.
                        quality = new ArrayList<String>();
                        downloadable = new ArrayList<String>();
                        try {
                            JSONArray bolumler = response.getJSONArray("Items");
                            System.out.print("Hey" + bolumler.toString());
                            for (int j = 0; j < bolumler.length(); j++) {
                                // Entries are added in pairs, so quality.get(i) names the stream
                                // at downloadable.get(i).
                                downloadable.add(bolumler.getJSONObject(j).getString("VideoUrl"));
                                quality.add(bolumler.getJSONObject(j).getString("Quality"));
                                Log.i("Amikci", bolumler.getJSONObject(j).getString("Quality"));
                            }
                            // The dialog opens only after the whole array has been parsed; a
                            // missing key throws JSONException and shows a toast instead.
                            ShowQualityDialog(position);

                        } catch (JSONException e) {
                            Log.i("Hata", "" + e);
                            Toast.makeText(getContext(), "Video details could not be loaded", Toast.LENGTH_SHORT).show();

                        }
                    }
                },

                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rq.stop();
                        Log.i("heyy", error.toString());
                        Toast.makeText(getContext(), "Video details could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                });

        rq.add(jsonrequest);
    }

    public void ShowQualityDialog(final int position)
    {
        // Resetting to 0 means that pressing a button without picking an item uses the first
        // listed quality.
        selected = 0;
        final CharSequence[] items = quality.toArray(new CharSequence[quality.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Quality");
        builder.setIcon(R.mipmap.ic_launcher);
        // -1 starts with no item checked; tapping an item only records its index, and the dialog
        // stays open until a button is pressed.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                Toast.makeText(getContext(), items[item], Toast.LENGTH_SHORT).show();
                selected = item;
            }
        });
        builder.setPositiveButton("Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(downloadable.get(selected)), "video/*");
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The file name is the full row title made path-safe with .mp4 appended, e.g. "A/B
                // - C" becomes "A_B - C.mp4".
                RxDownloader.getInstance(getContext())
                        .download(downloadable.get(selected), toFileName(title.get(position))+".mp4", "video/*");
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static String toFileName(String name)
    {
        // Replaces each backslash, forward slash and NUL character with an underscore and keeps
        // every other character.
        return name.replaceAll("[\\\\/\\x00]", "_");
    }
}
