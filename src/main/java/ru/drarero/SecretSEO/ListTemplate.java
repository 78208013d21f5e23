/*
 * Shows a pull-to-refresh list of feed items and opens an article screen when one is tapped.
 * update starts GetData, which downloads the feed link, parses it with ParseXML off the main
 * thread, and, when the list is empty or its first link has changed, replaces the list and starts
 * GetHtmlCodes to fetch each item's page into the same maps. onPostExecute then rebuilds the
 * adapter on the main thread. Data given through setData before the view exists is shown by
 * checkUpdates, which onCreateView calls.
 */
package ru.drarero.SecretSEO;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * When the system recreates this fragment it uses the no-argument constructor, which leaves link
 * empty and dataFromXML null.
 */
@SuppressLint("ValidFragment")
public class ListTemplate extends Fragment {

    public boolean loaded = false;
    Context context;
    final String ATTRIBUTE_HEADER = "title";
    final String ATTRIBUTE_TEXT = "description";
    final String ATTRIBUTE_IMAGE = "image";
    final String ATTRIBUTE_DATE = "pubDate";
    final String LOG_TAG = "MY_TAG";
    /**
     * Paired with to by position: description goes to tvText, title to tvHeader, pubDate to tvDate
     * and image to ivImg.
     */
    private String[] from = new String[]{ATTRIBUTE_TEXT, ATTRIBUTE_HEADER, ATTRIBUTE_DATE, ATTRIBUTE_IMAGE};
    private int[] to = new int[]{R.id.tvText, R.id.tvHeader, R.id.tvDate, R.id.ivImg};
    protected String link = "";
    /**
     * Both tags are handed to GetHtmlCodes and to the article intent.
     */
    public String startTag;
    public String endTag;
    private SimpleAdapter sAdapter;
    private ArrayList<Map<String, Object>> dataFromXML;
    private boolean needToUpdateList;
    /**
     * Read by checkUpdates; when set, that call also starts a network refresh.
     */
    public boolean needToUpdate;
    private ParseXML parseXML;
    private boolean usingImageBinder;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;

    public ListTemplate() {
        super();
    }

    public ListTemplate(Context cnxt, String inLink, boolean imageBinder, String startTag, String endTag) {
        super();
        // Keeps the instance, and with it the loaded list, across activity recreation.
        setRetainInstance(true);
        this.link = inLink;
        usingImageBinder = imageBinder;
        this.startTag = startTag;
        this.endTag = endTag;
        this.context = cnxt;
        // Starts with an empty list so the adapter and click handler have an object before the
        // first load.
        dataFromXML = new ArrayList<>(0);
    }

    protected ArrayList<Map<String, Object>> getData() {
        return dataFromXML;
    }

    /**
     * Sets the flag so that the next checkUpdates call binds a new adapter to this list.
     */
    protected void setData(ArrayList<Map<String, Object>> data) {
        dataFromXML = data;
        needToUpdateList = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Needs the views from onCreateView, since it uses actualListView and mPullToRefreshListView.
     */
    public void checkUpdates() {
        if (needToUpdateList) {
            // A new adapter is needed because setData may have swapped in a different list object.
            sAdapter = new SimpleAdapter(context, dataFromXML, R.layout.item, from, to);
            if (usingImageBinder)
                sAdapter.setViewBinder(new SimpleAdapterImageViewBinder());
            actualListView.setAdapter(sAdapter);
            sAdapter.notifyDataSetChanged();
            // Ends any refresh animation that is still showing.
            mPullToRefreshListView.onRefreshComplete();
        }
        if (needToUpdate)
            update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "Fragment2 onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LOG_TAG, "Fragment2 onDestroyView");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained fragment outlives its activity, so it works with the one that shows it.
        context = getActivity();
        imageLoader = ImageLoader.getInstance();
        View page = LayoutInflater.from(getActivity()).inflate(R.layout.one, null);
        mPullToRefreshListView = (PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_listview);
        // Wraps the current list object.
        sAdapter = new SimpleAdapter(context, dataFromXML, R.layout.item, from, to);
        actualListView = mPullToRefreshListView.getRefreshableView();
        if (usingImageBinder)
            sAdapter.setViewBinder(new SimpleAdapterImageViewBinder());
        actualListView.setAdapter(sAdapter);
        // Both refresh callbacks lead to update.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                update();
            }

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                update();
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is shifted by one because the pull-to-refresh list puts a header row
                // at position 0, so tapping the first item gives position 1 and index 0. The
                // htmlLoaded value is unboxed and must be present; an item opens if it is loaded
                // or the device is online.
                if (!(boolean) dataFromXML.get(position-1).get("htmlLoaded")&&!isOnline()) {
                    Toast.makeText(context, "Данная статья не была закэширована!" +
                            "Подключитесь к интернет, для ее загрузки!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An implicit intent with this action string; the map is passed as a Serializable
                // extra, so it must be a HashMap.
                Intent intent = new Intent("ru.drarero.SecretSEO.showArticle");
                intent.putExtra("map", (HashMap) dataFromXML.get(position-1));
                intent.putExtra("startTag", startTag);
                intent.putExtra("endTag", endTag);
                ((Activity) context).startActivity(intent);
            }
        });
        parseXML = new ParseXML();
        checkUpdates();
        return page;
    }
    /**
     * When offline, it shows a toast and ends the refresh animation so the spinner does not keep
     * running.
     */
    public void update(){
        if(isOnline()) {
            GetData getData = new GetData();
            getData.execute(link);
        }else{
            Toast.makeText(context, "Подключение к интернет отсутствует!", Toast.LENGTH_SHORT).show();
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This also counts a connection that is still being set up.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * doInBackground does the network and parsing work; onPostExecute rebinds the list on the main
     * thread.
     */
    class GetData extends AsyncTask<String, String, ArrayList<Map<String, Object>>> {

        String response = "";
        /**
         * Stays empty if the download or parse throws, so the check below keeps the old list.
         */
        ArrayList<Map<String, Object>> loaded = new ArrayList<>(0);

        @Override
        protected ArrayList<Map<String, Object>> doInBackground(String... params) {
            try {
                response = GetHtmlText.getwebSiteCode(params[0], "utf-8");
                loaded = parseXML.parseXML(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is replaced only if it is empty or the first link differs: an old first
            // link "a" against a new "b" replaces it, while "a" against "a" keeps it and skips the
            // page fetch.
            if (dataFromXML.size() == 0 || (loaded.size() > 0 && !dataFromXML.get(0).get("link").equals(loaded.get(0).get("link")))) {
                dataFromXML = loaded;
                if (usingImageBinder)
                    sAdapter.setViewBinder(new SimpleAdapterImageViewBinder());
                // GetHtmlCodes runs without being awaited and adds htmlCode and htmlLoaded to
                // these same map objects, so the displayed items gain them as each page arrives.
                GetHtmlCodes getCodes = new GetHtmlCodes();
                getCodes.startTag = startTag;
                getCodes.endTag = endTag;
                getCodes.execute(dataFromXML);
            }
                return dataFromXML;
        }

        @Override
        protected void onPostExecute(ArrayList<Map<String, Object>> maps) {
            super.onPostExecute(maps);
            // Rebuilt every time because dataFromXML may now be a different list object.
            sAdapter = new SimpleAdapter(context, dataFromXML, R.layout.item, from, to);
            if (usingImageBinder)
                sAdapter.setViewBinder(new SimpleAdapterImageViewBinder());
            mPullToRefreshListView.getRefreshableView().setAdapter(sAdapter);
            sAdapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();

        }
    }

    /**
     * Handles only the ivImg view and returns false for all others, so SimpleAdapter binds the
     * text views itself.
     */
    class SimpleAdapterImageViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean result = false;
            switch (view.getId()) {
                case R.id.ivImg:
                    view.setVisibility(1);
                    // The item's image value is treated as a URL string and loaded into the view
                    // asynchronously by the image loader.
                    imageLoader.displayImage((String) data, (ImageView) view, options);
                    result = true;
                    break;
            }
            return result;
        }
    }
}
