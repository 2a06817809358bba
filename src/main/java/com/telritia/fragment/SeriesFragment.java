/*
 * Shows a grid of series that loads in pages of ten on a background task and opens a detail screen
 * when a cell is tapped. onCreate reads the total series count. onActivityCreated starts the first
 * page. The grid's scroll listener asks for the next page once the last cell is on screen. Every
 * load works on the shared seriesList, currentPage and two flags, which the task updates on the UI
 * thread. Because the instance is retained, a recreated view reuses the list already loaded
 * instead of fetching page one again.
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
import com.telritia.SingleSeriesActivity;
import com.telritia.adapter.VideoGridAdapter;
import com.telritia.model.Series;
import com.telritia.model.TypeCount;
import com.telritia.utils.Internet;

import java.util.ArrayList;

public class SeriesFragment extends Fragment {
    private static final String TAG = "SeriesFragment";

    private Context context = null;
    private ActionBar actionBar;

    private ArrayList<Series> seriesList;
    private VideoGridAdapter videoGridAdapter;

    private GridView gridView;
    private ProgressBar preloader;
    private LinearLayout gridFooter;
    private LinearLayout gridConnection;
    private TextView gridConnectionText;

    private GetSeriesListTask getSeriesListTask;

    /**
     * Page last requested. It is increased before each paging load and stepped back if that load
     * fails.
     */
    private int currentPage = 1;
    /**
     * Total number of series, used as the limit that stops paging. It stays 20 when the count
     * cannot be read in onCreate.
     */
    private int itemCount = 20;

    /**
     * Starts true so the scroll listener cannot request a page before the first load has finished.
     */
    private boolean isLoadingData = true;
    /**
     * Becomes true after the first successful load. It allows paging, and it lets a later page-one
     * load return seriesList without fetching.
     */
    private boolean isLoadedData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid_video, container, false);

        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.show();

        preloader = (ProgressBar) rootView.findViewById(R.id.grid_video_preloader);
        gridFooter = (LinearLayout) rootView.findViewById(R.id.grid_video_footer);
        gridConnection = (LinearLayout) rootView.findViewById(R.id.grid_connection_container);
        gridConnectionText = (TextView) rootView.findViewById(R.id.grid_connection_text);

        gridView = (GridView) rootView.findViewById(R.id.grid_video);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only when the last cell is on screen, no load is running, a first load has
                // succeeded and fewer items are shown than the total. With itemCount 25, reaching
                // the bottom of 10 items loads page 2 and reaching the bottom of 20 loads page 3.
                // Once 25 are shown the check fails and paging stops.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((totalItemCount > 0) && (lastInScreen == totalItemCount) && (!isLoadingData) && (isLoadedData) && (totalItemCount < itemCount)) {
                    gridFooter.setVisibility(View.VISIBLE);

                    currentPage++;
                    getSeriesListTask = new GetSeriesListTask(10, currentPage, true);
                    getSeriesListTask.execute();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes seriesList, so the list must stay in the same order as the
                // adapter's cells.
                Intent intent = new Intent(context, SingleSeriesActivity.class);

                intent.putExtra("id", seriesList.get(position).getId());
                intent.putExtra("episodeCount", seriesList.get(position).getEpisodesCount());

                // The application context is not an activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK. REORDER_TO_FRONT brings an already running detail
                // screen forward instead of stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                context.startActivity(intent);
            }
        });

        gridConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the first load as page one outside paging mode, so the full
                // preloader replaces the grid while it runs.
                gridConnection.setVisibility(View.GONE);
                getSeriesListTask = new GetSeriesListTask(10, 1, false);
                getSeriesListTask.execute();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment's fields across configuration changes, so onCreate runs once while
        // onCreateView and onActivityCreated run again for each new view.
        setRetainInstance(true);

        if (context == null) {
            context = getActivity().getApplicationContext();
        }

        // Getting total items count
        try {
            itemCount = new TypeCount(context).getCount("series");
        } catch (Exception e) {
            // Keep the default count if it can't be loaded
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs for every new view. Once data has loaded, the page-one task hands back the retained
        // list instead of fetching it.
        getSeriesListTask = new GetSeriesListTask(10, 1, false);
        getSeriesListTask.execute();
    }

    private class GetSeriesListTask extends AsyncTask<Series, Void, ArrayList<Series>> {

        private int count;
        private int page;
        private boolean more;

        public GetSeriesListTask(int count, int page, boolean more) {
            this.count = count;
            this.page = page;
            this.more = more;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set on the UI thread before the task runs, so the scroll listener does not start
            // another page while this one is in flight.
            isLoadingData = true;

            // Paging loads show the small footer under the grid. The first load hides the grid
            // behind the full preloader.
            if (more || (page != 1)) {
                gridFooter.setVisibility(View.VISIBLE);
            } else {
                preloader.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        }

        @Override
        protected ArrayList<Series> doInBackground(Series... params) {
            if ((page == 1) && (isLoadedData)) {
                // No need to reload list, just return it
                return seriesList;
            } else {
                // A failure comes back as null rather than being thrown, so onPostExecute can
                // choose between the retry panel and rolling back the page.
                ArrayList<Series> series = null;
                try {
                    series = new Series().getList(count, page);
                } catch (Exception e) {
                    // Result stays null on failure
                }

                return series;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Series> series) {
            super.onPostExecute(series);

            preloader.setVisibility(View.GONE);

            if (series != null) {

                // Only a paging load appends. Page one replaces the list, even when it is the same
                // retained list being handed back.
                if (more && (page > 1)) {
                    seriesList.addAll(series);
                } else {
                    seriesList = series;
                }

                // A non-paging load builds a fresh adapter, because after recreation the GridView
                // is a new view with no adapter.
                if (!more) {
                    gridConnection.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                    videoGridAdapter = new VideoGridAdapter(context, series);
                    gridView.setAdapter(videoGridAdapter);
                }

                isLoadedData = true;
                // On a paging load this uses the adapter made by the earlier first load, which
                // isLoadedData guarantees exists.
                videoGridAdapter.notifyDataSetChanged();
            } else {
                // A failed paging load leaves the list as it is and gives its page number back, so
                // the next scroll asks for it again. A failed first load shows the retry panel,
                // with a message that depends on whether the device is online.
                if (!more) {
                    if (Internet.isOnline(context)) {
                        gridConnectionText.setText(R.string.grid_connection_server_error);
                    } else {
                        gridConnectionText.setText(R.string.grid_connection_error);
                    }
                    gridConnection.setVisibility(View.VISIBLE);
                } else {
                    currentPage--;
                }
            }

            // Cleared after success and failure alike so paging can resume, and the footer is
            // hidden in either case.
            isLoadingData = false;
            gridFooter.setVisibility(View.GONE);
        }
    }
}
