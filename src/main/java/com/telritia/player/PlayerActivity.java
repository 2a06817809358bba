/*
 * Plays one video from the "fileLink" intent extra in a fullscreen VideoView. While playing, a
 * background loop checks the position each pass and sends any pixel id tied to the current second.
 * onCreate reads the extras, shows a loading dialog and waits for the pixel and quality lists
 * before it sets the URI and calls play. The prepared listener that play installs starts playback
 * and the polling task. The running, videoPlaying, videoPaused, paused and stopPosition fields are
 * shared by that task, onPause/onResume and the quality dialog, which swaps the stream and resumes
 * at the same position.
 */
package com.telritia.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telritia.R;
import com.telritia.player.adapter.VideoPixelListAdapter;
import com.telritia.player.model.Quality;
import com.telritia.player.model.VideoPixel;
import com.telritia.utils.Internet;

import java.util.ArrayList;

public class PlayerActivity extends FragmentActivity {

	private static final String TAG = "PlayerActivity";

	/**
	 * Application context, set in onCreate and used by the error listener for the connectivity
	 * check and the first toast.
	 */
	private Context context = null;

	private VideoView videoView;
	private LinearLayout menuContainer;
	private ImageView qualitiesButton;
	private TextView adCount;

	private VideoPixelListAdapter pixelListAdapter;

	/**
	 * An empty value means there is nothing to play, so onCreate finishes at once. The quality
	 * dialog replaces it when the user picks another stream.
	 */
	private String fileLink = "";

	/**
	 * Volatile because CurrentVideoTask's background loop reads it while the UI thread writes it.
	 * onPreExecute sets it true; onCancelled, finish, onDestroy and a quality switch set it false.
	 */
	private volatile boolean running = false;
	/**
	 * Set once the stream is prepared. onPause records a resume position only when this is true.
	 */
	private boolean videoPlaying = false;
	/**
	 * videoPaused marks that onPause interrupted prepared playback. paused additionally marks that
	 * the view was not playing at that moment, which selects the first branch in onResume.
	 */
	private boolean videoPaused = false;
	private boolean paused = false;

	private int videos_id = 0;
	private int episodes_id = 0;
	/**
	 * Position in milliseconds from the latest polling pass. onResume compares it with
	 * stopPosition.
	 */
	private int currentTime = 0;
	private int duration = 0;
	/**
	 * Milliseconds saved by onPause and restored by onResume, then reset to 0 once restored.
	 */
	private int stopPosition = 0;
	private int lastPosition = 0;

	private CurrentVideoTask currentVideoTask = null;
	private GetVideoPixels getVideoPixels = null;
	private GetVideoQualitiesTask getVideoQualitiesTask = null;

	private ProgressDialog preloader;

	private ArrayList<VideoPixel> pixels;
	private ArrayList<Quality> qualities;

	/**
	 * Hides the menu. Each touch removes any pending run before posting a new one, so only the
	 * latest 3000 ms timer is pending.
	 */
	private Runnable menuHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (context == null) {
			context = getApplicationContext();
		}

		adCount = (TextView) findViewById(R.id.ad_count);
		adCount.setVisibility(View.GONE);

		videoView = (VideoView) findViewById(R.id.video_player);

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// The polling task is cancelled before playback stops and the screen
						// closes. finish repeats this, and its isCancelled check skips a second
						// cancel.
						if (currentVideoTask != null) {
							currentVideoTask.cancel(true);
						}
						videoView.stopPlayback();
						finish();
					}
				});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only the message depends on connectivity; both cases cancel the task and finish.
				if (Internet.isOnline(context)) {
					Toast toast = Toast
							.makeText(
									context,
									"Wystąpił problem z odtwarzaniem filmu. Spróbuj ponownie później",
									Toast.LENGTH_LONG);
					toast.show();
				} else {
					Toast toast = Toast
							.makeText(
									PlayerActivity.this,
									"Połączenie z internetem zostało zerwane. Sprawdź połączenie z Internetem.",
									Toast.LENGTH_LONG);
					toast.show();
				}
				if (currentVideoTask != null) {
					currentVideoTask.cancel(true);
				}
				finish();
				// Returning false makes MediaPlayer also call the completion listener, which
				// finishes again.
				return false;
			}
		});

		menuContainer = (LinearLayout) findViewById(R.id.player_menu_container);

		qualitiesButton = (ImageView) findViewById(R.id.player_menu_qualities);
		qualitiesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Stops the pending hide so the menu stays visible while the dialog is open; both
				// dialog buttons hide it.
				menuContainer.removeCallbacks(menuHandler);
				
				if (qualities != null && qualities.size() > 0) {
					ArrayList<String> list = new ArrayList<String>();
					// Titles keep the order of qualities, so the dialog's index maps straight to
					// qualities.get(which).
					for (int i = 0; i < qualities.size(); i++) {
						list.add(qualities.get(i).getTitle());
					}
					CharSequence[] items = list
							.toArray(new CharSequence[list.size()]);
					if (items != null && items.length > 0) {
						showQualitiesPopup(items);
					}
				}
			}
		});

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				menuContainer.removeCallbacks(menuHandler);

				menuContainer.setVisibility(View.VISIBLE);
				menuContainer.postDelayed(menuHandler, 3000);
				// Returning false lets VideoView still handle the touch itself, after the menu is
				// shown and its hide is rescheduled.
				return false;
			}

		});

		menuHandler = new Runnable() {
			@Override
			public void run() {
				menuContainer.setVisibility(View.GONE);
			}
		};

		/*
		 * Getting parameters passed to this activity
		 */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileLink = extras.getString("fileLink");
			videos_id = extras.getInt("videos_id");
			episodes_id = extras.getInt("episodes_id");
		}

		if (!fileLink.equals("")) {

			// Not cancelable; the prepared listener in play dismisses it.
			preloader = new ProgressDialog(this);
			preloader.setMessage("Ładowanie...");
			preloader.setCancelable(false);
			preloader.show();

			try {
				getVideoQualitiesTask = new GetVideoQualitiesTask(videos_id,
						episodes_id);

				getVideoPixels = new GetVideoPixels(videos_id, episodes_id);
				// get() blocks the UI thread until each task returns, pixels first, then
				// qualities. Any exception is swallowed and leaves the lists as they are, and
				// playback starts anyway.
				pixels = getVideoPixels.execute().get();

				qualities = getVideoQualitiesTask.execute().get();

				// Without an adapter, the polling loop skips its body, so no pixels are sent.
				if (pixels != null && pixels.size() > 0) {
					pixelListAdapter = new VideoPixelListAdapter(this, pixels);
				}

			} catch (Exception e) {

			}

			// play only installs the prepared listener; playback begins when VideoView has
			// prepared this URI.
			setVideoUri(fileLink);

			play(0);
		} else {
			finish();
		}

	}

	/**
	 * Despite the name, the value is milliseconds, as seekTo expects. For example, switching
	 * quality at 83500 ms passes 83500, so the new stream seeks to 83.5 s after start().
	 */
	private void play(final int seconds) {

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				if (preloader != null && preloader.isShowing()) {
					preloader.dismiss();
				}

				// Get duration of file
				duration = videoView.getDuration();

				videoPlaying = true;

				videoView.setMediaController(new MediaController(
						PlayerActivity.this));
				videoView.requestFocus();
				videoView.start();

				Log.d(TAG, "seconds to seeek: " + seconds);
				// 0 means start from the beginning with no seek.
				if (seconds > 0) {
					videoView.seekTo(seconds);
				}

				// Each preparation starts a fresh polling task; its onPreExecute sets running true
				// before the loop reads it.
				currentVideoTask = new CurrentVideoTask();
				currentVideoTask.execute();

				// Buffering events are only handled on API 9 and up. Buffering start opens a new
				// dialog and buffering end dismisses whichever dialog preloader holds.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {

							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								preloader = new ProgressDialog(
										PlayerActivity.this);
								preloader.setMessage("Buforowanie...");
								preloader.setCancelable(false);
								preloader.show();
							} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								if (preloader != null && preloader.isShowing()) {
									preloader.dismiss();
								}
							}
							return false;
						}
					});
				}

			}
		});

	}

	private void setVideoUri(String videoUrl) {
		try {
			// Surrounding whitespace is trimmed before parsing. A null URL throws
			// NullPointerException, which is caught, leaving the current URI in place.
			Uri uri = Uri.parse(videoUrl.trim());

			if (videoView != null) {
				videoView.setVideoURI(uri);
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// When running is false, the polling task never started or was stopped, so nothing
		// resumes.
		if (running) {

			if (videoPaused) {
				// The view was not playing at pause time, so it seeks to the saved position and
				// starts.
				if (paused) {
					videoPaused = false;
					paused = false;
					videoView.seekTo(stopPosition);
					videoView.seekTo(stopPosition);
					videoView.start();
					stopPosition = 0;
				} else if (stopPosition > currentTime) {
					videoPaused = false;
					videoView.seekTo(stopPosition);
					videoView.start();
					if (currentTime <= stopPosition) {
						if (preloader != null && preloader.isShowing()) {
							preloader.dismiss();
						}
						stopPosition = 0;
					}
				} else {

					// Otherwise, the saved position is at or before the last polled time. A
					// cancelable dialog stays up until the view reports prepared again.
					preloader = new ProgressDialog(this);
					preloader.setMessage("Ładowanie...");
					preloader.setCancelable(true);
					preloader.show();

					videoPaused = false;
					videoView.seekTo(stopPosition);
					videoView.start();

					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									videoView.requestFocus();
									videoView.start();
									if (currentTime <= stopPosition) {
										if (preloader != null
												&& preloader.isShowing()) {
											preloader.dismiss();
										}
										stopPosition = 0;
									}

								}
							});

				}
			} else {
				// onPause did not interrupt prepared playback, so it simply starts.
				videoView.start();
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (running) {

			if (videoView.isPlaying()) {
				// If the view plays before preparation set videoPlaying, it is paused without
				// saving a position.
				if (videoPlaying) {
					videoPaused = true;
					stopPosition = videoView.getCurrentPosition();
					videoView.pause();
				} else {
					videoView.pause();
				}
			} else if (videoPlaying) {
				// Prepared but not playing: paused is also set so onResume uses its first branch.
				videoPaused = true;
				paused = true;
				stopPosition = videoView.getCurrentPosition();
				videoView.pause();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentVideoTask != null && !currentVideoTask.isCancelled()) {
			currentVideoTask.cancel(true);
		}
		videoView.stopPlayback();
		running = false;
	}

	@Override
	public void finish() {
		// Overridden so every exit path (completion, error, empty link) stops the loop and
		// playback.
		super.finish();
		if (currentVideoTask != null && !currentVideoTask.isCancelled()) {
			currentVideoTask.cancel(true);
		}
		videoView.stopPlayback();
		running = false;

	}

	/**
	 * Background polling loop that reports pixel ids for the current playback second.
	 */
	private class CurrentVideoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Runs at least once, then repeats with no delay while running is true. The body
				// acts only when playback is prepared, not paused, and an adapter exists.
				do {
					if (videoPlaying && !videoPaused) {

						if (pixelListAdapter != null) {

							lastPosition = currentTime;
							try {
								// If the player throws IllegalStateException, the previous
								// currentTime is kept.
								currentTime = videoView.getCurrentPosition();
							} catch (IllegalStateException e) {
							}

							// Milliseconds become whole seconds, e.g. 83500 gives 83. Only a
							// positive id from getIdByPos is sent.
							int seconds = currentTime / 1000;

							int pixels_id = pixelListAdapter
									.getIdByPos(seconds);

							if (pixels_id > 0) {
								VideoPixel.send(pixels_id);
							}

						}
					}
				} while (running);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// The loop checks only running, not isCancelled, so callers also clear running
			// directly.
			running = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resetting currentTime makes the onResume comparisons start from 0 for the new
			// stream.
			currentTime = 0;
			running = true;

		}

	}

	/**
	 * Loads pixels for one video and episode; any exception yields null.
	 */
	private class GetVideoPixels extends AsyncTask<Void, Void, ArrayList<VideoPixel>> {

		private int videos_id;
		private int episodes_id;

		public GetVideoPixels(int videos_id, int episodes_id) {
			this.videos_id = videos_id;
			this.episodes_id = episodes_id;
		}

		@Override
		protected ArrayList<VideoPixel> doInBackground(Void... params) {
			ArrayList<VideoPixel> pixels = null;
			try {
				pixels = new VideoPixel().getVideoPixels(videos_id, episodes_id);
			} catch (Exception e) {
			}

			return pixels;
		}
	}

	/**
	 * Loads available qualities; any exception yields null.
	 */
	private class GetVideoQualitiesTask extends
			AsyncTask<Void, Void, ArrayList<Quality>> {

		private int videos_id;
		private int episodes_id;

		public GetVideoQualitiesTask(int videos_id, int episodes_id) {
			this.videos_id = videos_id;
			this.episodes_id = episodes_id;
		}

		@Override
		protected ArrayList<Quality> doInBackground(Void... params) {

			ArrayList<Quality> qualities = null;
			try {
				qualities = new Quality().getAll(videos_id, episodes_id);
			} catch (Exception e) {
			}

			return qualities;
		}
	}



	/**
	 * Shows the quality titles; choosing one with a new, non-empty link restarts playback on that
	 * link at the current position.
	 */
	private void showQualitiesPopup(final CharSequence[] items) {

		AlertDialog.Builder adb = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adb = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			adb = new AlertDialog.Builder(this);
		}

		adb.setInverseBackgroundForced(false);
		adb.setTitle("Wybierz jakość");

		adb.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();

				menuContainer.setVisibility(View.GONE);

				// which indexes qualities in the same order the titles were built.
				if (qualities.get(which) != null) {
					String link = qualities.get(which).getLink();

					// The position is read before stopPlayback so the new stream can resume there.
					int currentSeconds = videoView.getCurrentPosition();

					// An empty link or the current link leaves playback untouched and only closes
					// the dialog.
					if (!link.equals("") && !link.equals(fileLink)) {

						if (currentVideoTask != null
								&& !currentVideoTask.isCancelled()) {
							currentVideoTask.cancel(true);
						}

						fileLink = link;
						videoView.stopPlayback();

						// Ends the old loop; the next prepared callback starts a new task that
						// sets running true again.
						running = false;

						preloader = new ProgressDialog(PlayerActivity.this);
						preloader.setMessage("Ładowanie...");
						preloader.setCancelable(false);
						preloader.show();

						setVideoUri(link);
						play(currentSeconds);
					}
				}

			}
		});

		// Cancel only closes the dialog and hides the menu.
		adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				menuContainer.setVisibility(View.GONE);
			}
		});

		adb.show();
	}

}
