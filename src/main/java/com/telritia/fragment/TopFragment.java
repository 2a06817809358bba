/*
 * Shows a paged grid of top videos and opens a movie or series screen for a tapped cell. All
 * loading runs through GetVideoTopListTask: onActivityCreated and the retry panel ask for page 1,
 * and the scroll listener asks for the next page once the last cell is on screen. The task and the
 * listeners share videoList, currentPage and the two loading flags. The instance is retained, so
 * these fields are kept while the views are rebuilt.
 */
package com.telritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.SingleMovieActivity;
import com.telritia.SingleSeriesActivity;
import com.telritia.adapter.VideoGridAdapter;
import com.telritia.model.TypeCount;
import com.telritia.model.Video;
import com.telritia.utils.Internet;

import java.util.ArrayList;

public class TopFragment extends Fragment {

    private ActionBar actionBar;
    private static final String TAG = "TopFragment";
    private Context context;
    /**
     * Starts true so scrolling cannot request a page before the first load ends; each task sets it
     * when it starts and clears it when it finishes.
     */
    private boolean isLoadingData = true;
    /**
     * Set by the first non-null result; it enables scroll paging and lets a later page-1 request
     * reuse videoList.
     */
    private boolean isLoadedData = false;
    /**
     * Cap on how many items paging will reach; onCreate replaces it with the TypeCount value for
     * top, and it stays 100 if that throws.
     */
    private int itemCount = 100;

    private ArrayList<Video> videoList;
    private GridView gridView;
    private VideoGridAdapter videoGridAdapter;
    private LinearLayout gridConnection;
    private TextView gridConnectionText;
    private LinearLayout gridFooter;
    private ProgressBar preloader;
    private int currentPage = 1;

    private GetVideoTopListTask getVideoTopListTask;

    public TopFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        context = getActivity().getApplicationContext();

        try {
            TypeCount typeCount = new TypeCount(context);
            itemCount = typeCount.getCount("top");
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid_video, container, false);
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();

        preloader = (ProgressBar)rootView.findViewById(R.id.grid_video_preloader);
        gridFooter = (LinearLayout)rootView.findViewById(R.id.grid_video_footer);
        gridConnection = (LinearLayout)rootView.findViewById(R.id.grid_connection_container);
        gridConnectionText = (TextView)rootView.findViewById(R.id.grid_connection_text);
        gridView = (GridView)rootView.findViewById(R.id.grid_video);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 items held, itemCount 100 and no load running, showing item 10
                // raises currentPage from 1 to 2 and requests 10 more; once 100 items are held,
                // paging stops.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if(totalItemCount > 0
                    && (lastInScreen == totalItemCount)
                    && !isLoadingData && isLoadedData
                    && totalItemCount < itemCount) {

                    gridFooter.setVisibility(View.VISIBLE);
                    currentPage++;
                    getVideoTopListTask = new GetVideoTopListTask(10, currentPage, true);
                    getVideoTopListTask.execute();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = getActivity();
                Video video = videoList.get(position);

                Intent intent;
                if(video.getType().equals("movies")) {
                    intent = new Intent(context, SingleMovieActivity.class);
                } else {
                    intent = new Intent(context, SingleSeriesActivity.class);
                    intent.putExtra("episodeCount", video.getEpisodesCount());
                }

                intent.putExtra("id", video.getId());
                // REORDER_TO_FRONT brings an already running instance of the target activity
                // forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        });
        gridConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts over at page 1 with more false, so the full-screen preloader shows
                // and a new adapter is set on success.
                getVideoTopListTask = new GetVideoTopListTask(10, 1, false);
                getVideoTopListTask.execute();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getVideoTopListTask = new GetVideoTopListTask(10, 1, false);
        getVideoTopListTask.execute();
    }

    private class GetVideoTopListTask extends AsyncTask<Void, Void, ArrayList<Video>> {

        private int count;
        private int page;
        private boolean more;

        public GetVideoTopListTask(int count, int page, boolean more) {
            this.count = count;
            this.page = page;
            this.more = more;
        }

        protected ArrayList<Video> doInBackground(Void... voids) {
            ArrayList<Video> videos = null;
            // A page-1 request after a successful load returns the held list without a network
            // call, as when the view is rebuilt on the retained instance; a fetch exception leaves
            // videos null, which onPostExecute treats as failure.
            if(page == 1 && isLoadedData) {
                videos = videoList;
            } else {
                try {
                    Video video = new Video();
                    videos = video.getVideoTopList(count, page);
                } catch (Exception e) {}
            }

            return videos;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingData = true;

            // Only an initial load hides the grid behind the preloader; paging keeps the grid
            // visible and shows the footer spinner.
            if((!more) && (page == 1)) {
                gridConnection.setVisibility(View.GONE);
                preloader.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                gridFooter.setVisibility(View.VISIBLE);
            }
        }

        protected void onPostExecute(ArrayList<Video> result) {
            super.onPostExecute(result);

            preloader.setVisibility(View.GONE);
            if(result != null) {
                // Later pages are appended to videoList, which is the list object handed to the
                // adapter on the first load; any other result replaces it.
                if(more && (page > 1)) {
                    videoList.addAll(result);
                } else {
                    videoList = result;
                }
                // Paging results reuse the existing adapter, so a non-paging load must have
                // succeeded first.
                if(!more) {
                    gridConnection.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    videoGridAdapter = new VideoGridAdapter(context, result);
                    gridView.setAdapter(videoGridAdapter);
                }

                isLoadedData = true;
                videoGridAdapter.notifyDataSetChanged();
            } else {
                if(!more) {
                    // The error text separates a reachable network with a failed response from
                    // having no connection at all.
                    if(Internet.isOnline(context)) {
                        gridConnectionText.setText(R.string.grid_connection_server_error);
                    } else {
                        gridConnectionText.setText(R.string.grid_connection_error);
                    }
                    gridConnection.setVisibility(View.VISIBLE);
                } else {
                    // Undo the increment so the next scroll asks for the same page: a failure on
                    // page 3 sets currentPage back to 2, and the next trigger requests page 3
                    // again.
                    currentPage--;
                }
            }

            isLoadingData = false;
            gridFooter.setVisibility(View.GONE);
        }
    }
}
