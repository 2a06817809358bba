/*
 * Shows a paged grid of the videos in one genre, whose id, title and total video count come from
 * the hosting activity's intent extras. The inner AsyncTask does every load. onActivityCreated
 * asks for page 1, the scroll listener asks for the next page of 10 once the last loaded cell is
 * on screen, and the retry container asks for page 1 again after a failed first load. The task and
 * the fragment share videoList, currentPage and the two loading flags. These flags block scroll
 * paging while a request is pending and until a first page has loaded. Tapping a cell opens the
 * movie or series screen for that video.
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
import android.view.MenuItem;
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
import com.telritia.model.Video;
import com.telritia.utils.Internet;

import java.util.ArrayList;

public class VideoGenreFragment extends Fragment {

    private Context context = null;
    private ActionBar actionBar;

    /**
     * Holds the most recently started load so that onStop and the home button can cancel it; each
     * new load replaces it.
     */
    private GetVideoListByGenreId getVideoListByGenreId = null;

    private ArrayList<Video> videoList;
    /**
     * Total number of videos in the genre, read from the extras; paging stops once this many are
     * loaded, and it stays 0 without extras, which blocks paging.
     */
    private int itemCount;
    private VideoGridAdapter videoGridAdapter;
    /**
     * Number of the last page the scroll listener asked for; page 1 is the initial load.
     */
    private int currentPage = 1;
    private boolean isLoadingData = false;
    /**
     * Becomes true after the first successful load and stays true; it enables paging and lets a
     * later page-1 request reuse the loaded list.
     */
    private boolean isLoadedData = false;

    private ProgressBar preloader;
    private LinearLayout gridFooter;
    private LinearLayout gridConnection;
    private TextView gridConnectionText;
    private GridView gridView;

    private int genreId;
    private String genreTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The application context outlives the activity; the task and adapter use it for the
        // online check and for building cells.
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_grid_video, container, false);

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the genre id stays 0 and the title null.
        if (bundle != null) {
            genreId = bundle.getInt("genre_id");
            genreTitle = bundle.getString("genre_title");
            itemCount = bundle.getInt("genre_videos_count");
        }

        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(genreTitle);

        preloader = (ProgressBar) rootView.findViewById(R.id.grid_video_preloader);
        gridFooter = (LinearLayout) rootView.findViewById(R.id.grid_video_footer);
        gridConnection = (LinearLayout) rootView.findViewById(R.id.grid_connection_container);
        gridConnectionText = (TextView) rootView.findViewById(R.id.grid_connection_text);

        gridView = (GridView) rootView.findViewById(R.id.grid_video);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context c = getActivity();
                Intent i;
                // The position indexes videoList directly, because the grid's adapter is built
                // from that list.
                Video video = videoList.get(position);
                // Any type other than "movies" opens the series screen, which also gets the
                // episode count.
                if (video.getType().equals("movies")) {
                    i = new Intent(c, SingleMovieActivity.class);
                } else {
                    i = new Intent(c, SingleSeriesActivity.class);
                    i.putExtra("episodeCount", video.getEpisodesCount());
                }
                i.putExtra("id", video.getId());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                c.startActivity(i);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: cells 12 to 19 visible gives 12 + 8 = 20; with 20 loaded and itemCount
                // 25 the listener requests page 3, while with 25 loaded it stops.
                int lastItemInScreen = firstVisibleItem + visibleItemCount;
                if (totalItemCount > 0 && (lastItemInScreen == totalItemCount && !isLoadingData && isLoadedData) && totalItemCount < itemCount) {
                    gridFooter.setVisibility(View.VISIBLE);
                    // The page number goes up before the request, and a failed later page takes it
                    // back down in onPostExecute.
                    currentPage++;
                    getVideoListByGenreId = new GetVideoListByGenreId(genreId, 10, currentPage, true);
                    getVideoListByGenreId.execute();
                }
            }
        });
        gridConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs as a first load: page 1 without more, so the full-screen preloader
                // shows and a new adapter is built.
                getVideoListByGenreId = new GetVideoListByGenreId(genreId, 10, 1, false);
                getVideoListByGenreId.execute();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load starts here, after onCreateView, because onPreExecute changes the views
        // found there.
        getVideoListByGenreId = new GetVideoListByGenreId(genreId, 10, 1, false);
        getVideoListByGenreId.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the background work. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, which ends the load as a failed one.
        if (getVideoListByGenreId != null) {
            getVideoListByGenreId.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels the pending load before the activity finishes, so the task does not run
                // on after the screen is gone.
                if (getVideoListByGenreId != null) {
                    getVideoListByGenreId.cancel(true);
                }
                getActivity().finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home press as handled.
        return true;
    }

    private class GetVideoListByGenreId extends AsyncTask<Void, Void, ArrayList<Video>> {
        /**
         * Genre, page size and page number sent to the video list request.
         */
        private int genres_id;
        private int count;
        private int page;
        /**
         * True for scroll-triggered pages, which are appended and show only the footer; false for
         * first loads, which replace the list and rebuild the adapter.
         */
        private boolean more;

        public GetVideoListByGenreId(int genres_id, int count, int page, boolean more) {
            super();

            this.genres_id = genres_id;
            this.count = count;
            this.page = page;
            this.more = more;
        }

        @Override
        protected void onPreExecute() {

            // Set on the UI thread before the task runs, so the scroll listener does not start a
            // second page while this one is pending.
            isLoadingData = true;

            // A first load hides the grid and any error message behind the full-screen preloader;
            // later pages show only the footer spinner.
            if (!more && page == 1) {
                gridConnection.setVisibility(View.GONE);
                preloader.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                gridFooter.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Video> doInBackground(Void... nothing) {

            // Once a list has loaded, a page-1 request reuses it with no network call, for example
            // after the view is built again.
            if (page == 1 && isLoadedData) {
                return videoList;
            } else if (Internet.isOnline(context)) {
                Video video = new Video();
                return video.getVideoListByGenreId(genres_id, count, page);
            }
            // Offline gives null, which onPostExecute handles as a failed load.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Video> videoList) {
            super.onPostExecute(videoList);

            // The preloader is hidden in every outcome, success or failure.
            preloader.setVisibility(View.GONE);

            if (videoList != null) {
                // Later pages append to the shown list; page 1 replaces it.
                if (more && page > 1) {
                    VideoGenreFragment.this.videoList.addAll(videoList);
                } else {
                    VideoGenreFragment.this.videoList = videoList;
                }

                // Only first loads show the grid and attach a new adapter; later pages reuse the
                // adapter already set.
                if (!more) {
                    gridConnection.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    videoGridAdapter = new VideoGridAdapter(context, videoList);
                    gridView.setAdapter(videoGridAdapter);
                }

                isLoadedData = true;
                videoGridAdapter.notifyDataSetChanged();
            } else if (!more) {
                // A second online check picks the message: online means the request itself failed,
                // offline means no connection.
                if (Internet.isOnline(context)) {
                    gridConnectionText.setText(R.string.grid_connection_server_error);
                } else {
                    gridConnectionText.setText(R.string.grid_connection_error);
                }
                gridConnection.setVisibility(View.VISIBLE);
            } else {
                // A failed later page gives its number back, so the next scroll asks for it again.
                currentPage--;
            }

            // Runs on every path so the scroll listener can request again and the footer spinner
            // goes away.
            isLoadingData = false;
            gridFooter.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A load cancelled by leaving the screen ends as a failed one, so the page can load
            // again on return.
            onPostExecute(null);
        }
    }
}
