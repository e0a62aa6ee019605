/*
 * Shows a search box and a result list for a page created with a position argument. Submitting a
 * query runs FetchVideos, which clears four shared lists, queues a Volley GET whose listener fills
 * the lists from the Items array, and binds a CustomAdaptor over those same lists. The request
 * completes asynchronously, so rows usually appear when the listener calls notifyDataSetChanged on
 * the adapter field, not when onPostExecute binds it. Storage read permission is requested when
 * the view is built if it is not yet granted.
 */
package com.selvovo.videoindirindir;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleFragment extends Fragment
{
    private static final String ARG_POSITION = "position";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private int position;
    private ProgressDialog progressDialog;
    CustomAdaptor adapter;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private InterstitialAd interstitialAd;
    UtilityClass utility = new UtilityClass();

    /**
     * Position travels in the arguments bundle so that it survives fragment re-creation;
     * onCreateView reads it back.
     */
    public static SampleFragment newInstance(int position) {
        SampleFragment f = new SampleFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Parallel result lists shared with the adapter: entry i of each describes the same video, and
     * each search replaces all four.
     */
    ArrayList<String> time;
    ArrayList<String> title,downloadUrl,imageUrl;
    ListView list;
    SearchView search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The request is made on every view creation while the permission is missing, and view
        // building continues without waiting for the answer.
        if (!utility.checkPermission(getContext())) {
            utility.requestPermission(getActivity());
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("\tVideo");
        progressDialog.setMessage("\tLoading...");
        // getArguments must be non-null here, so the fragment is expected to be created through
        // newInstance.
        position = getArguments().getInt(ARG_POSITION);
        View rootView = inflater.inflate(R.layout.page, container, false);
        list=rootView.findViewById(R.id.listView);
        search = rootView.findViewById(R.id.searchView1);
        // Expands the search field, then drops its focus, so it is shown open but not focused.
        search.setActivated(true);
        search.onActionViewExpanded();
        search.setIconified(false);
        search.clearFocus();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.i("Amik","Hello World");
                // Each submit starts a new search, and onPreExecute discards the previous results.
                new FetchVideos().execute(query);
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not search; only submitting does.
                return false;
            }
        });
        return rootView;
    }

    private class FetchVideos extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            // Fresh lists for each search keep results from mixing with those of the previous
            // query.
            title = new ArrayList<String>();
            imageUrl = new ArrayList<String>();
            downloadUrl = new ArrayList<String>();
            time = new ArrayList<String>();
            // Detaches the old adapter so the list is empty while loading.
            list.setAdapter(null);
            adapter = new CustomAdaptor(getActivity(), null, null, null,null);

        }

        @Override
        protected Void doInBackground(String... params)
        {
            String query = params[0];
            // Encoding keeps spaces and symbols in the query from breaking the URL, e.g. "cat
            // video" becomes "cat%20video".
            query = Uri.encode(query);
            String url = "http://video.example/api/SearchVideos?key="+query;
            try
            {
                // Only queues the request; the lists are usually still empty when this returns.
                GetVideos(url);
                adapter.notifyDataSetChanged();

            }catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Error",e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The new adapter wraps the same list objects that the Volley listener fills, so the
            // listener's later notifyDataSetChanged call makes the rows appear.
            adapter = new CustomAdaptor(getActivity(), title, imageUrl, downloadUrl,time);
            list.setAdapter(adapter);
            // The dialog closes once the request is queued and the adapter is bound, which can be
            // before results arrive.
            progressDialog.dismiss();
        }

        void GetVideos(String url)
        {
            System.out.print("Hey");
            // One queue per search, stopped in either callback once its single response is
            // handled.
            final RequestQueue rq = Volley.newRequestQueue(getActivity());
            JsonObjectRequest jsonrequest = new JsonObjectRequest(Request.Method.GET,url,null,

                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            rq.stop();
                            try {
                                JSONArray bolumler = response.getJSONArray("Items");
                                System.out.print("Hey" + bolumler.toString());
                                for (int j = 0; j < bolumler.length(); j++) {
                                    // All four lists get one entry per item in the same order, so
                                    // index i refers to one video.
                                    title.add(bolumler.getJSONObject(j).getString("Title"));
                                    time.add(bolumler.getJSONObject(j).getString("Duration"));
                                    imageUrl.add(bolumler.getJSONObject(j).getString("ImgUrl"));
                                    downloadUrl.add(bolumler.getJSONObject(j).getString("VideoHref"));
                                }

                                // Refreshes whichever adapter the field holds at that moment,
                                // normally the one bound in onPostExecute.
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                Log.i("Hata", "" + e);
                                Toast.makeText(getActivity(), "Search failed", Toast.LENGTH_SHORT).show();

                            }
                        }
                    },

                    new Response.ErrorListener()

                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            rq.stop();
                            Log.i("heyy", error.toString());
                            Toast.makeText(getActivity(), "Search failed", Toast.LENGTH_SHORT).show();
                        }
                    });

            rq.add(jsonrequest);
        }
    }
}
