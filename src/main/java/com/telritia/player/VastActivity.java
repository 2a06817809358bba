/*
 * Plays a VAST video ad in full screen before handing off to PlayerActivity. onCreate reads the
 * video ids and file link from the intent and blocks on GetVastTask for the ad link and count.
 * GetXmlTask then downloads and parses the VAST XML into impression, tracking and media file
 * lists. play() starts the ad once the VideoView is prepared, sends impression and start pixels,
 * and launches CurrentVideoTask, which polls the position on a background thread and sends
 * quartile pixels. On completion, on error, or whenever no ad can be shown, the activity finishes
 * and starts PlayerActivity with the same videos_id, episodes_id and fileLink.
 */
package com.telritia.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telritia.R;
import com.telritia.player.adapter.TrackingListAdapter;
import com.telritia.player.model.Tracking;
import com.telritia.player.model.Vast;
import com.telritia.task.GetVastTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds parse results and playback state shared by the UI thread, GetXmlTask and the polling
 * CurrentVideoTask; the pixel requests themselves run off the UI thread.
 */
public class VastActivity extends FragmentActivity {

	private static final String TAG = VastActivity.class.getSimpleName();
	
	private Context context = null;
	/**
	 * Polling task for the ad being played; created in each onPrepared and cancelled in finish()
	 * and onDestroy().
	 */
	private CurrentVideoTask currentVideoTask;
	/**
	 * Built only when at least one tracking event with an attribute value was parsed; null
	 * otherwise, and every pixel loop checks for that.
	 */
	private TrackingListAdapter trackingListAdapter;
	private TextView adCount;
	private VideoView videoView;
	private ProgressDialog preloader;
	/**
	 * Impression URLs from every Impression element in the document, not grouped per ad.
	 */
	private ArrayList<String> impressionList;
	private ArrayList<Tracking> trackingList;
	/**
	 * Media file URLs in document order; currentAdIndex selects the one that is played.
	 */
	private ArrayList<String> mediaFileList;
	
	/**
	 * Set by GetXmlTask only when the XML has at least one Ad; null means nothing was parsed.
	 */
	private NodeList adNodes;
	private NodeList impressionNodes;
	private NodeList trackingNodes;
	private NodeList mediaFileNodes;
	private GetVastTask getVastTask;
	private ArrayList<Vast> vastList;
	/**
	 * Playback position in milliseconds saved by onPause, which onResume seeks back to.
	 */
	private int stopPosition = 0;
	private int lastPosition = 0;
	/**
	 * Written by CurrentVideoTask on its background thread with the latest polled position in
	 * milliseconds.
	 */
	private int currentTime = 0;
	/**
	 * Ad length in milliseconds, set in onPrepared before CurrentVideoTask starts, because the
	 * poll divides by it.
	 */
	private int duration = 0;
	private int currentAdIndex = 0;
	private int videos_id = 0;
	private int episodes_id = 0;
	/**
	 * Ad count from the first Vast entry; zero means no ad is shown and no pixel is sent.
	 */
	private int vastCount = 0;
	private String vastLink = "";
	private String fileLink = "";
	/**
	 * True while CurrentVideoTask polls; volatile because the UI thread clears it to stop that
	 * background loop, and onPause and onResume act only while it is set.
	 */
	private volatile boolean running = false;
	private boolean videoPlaying = false;
	private boolean videoPaused = false;
	private boolean paused = false;
	/**
	 * Each quartile flag lets its pixel go out once per playback; CurrentVideoTask.onPreExecute
	 * resets them.
	 */
	private boolean hitFirstQuartile = false;
	private boolean hitMidPoint = false;
	private boolean hitThridQuartile = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(context == null) {
			context = getApplicationContext();
		}
		
		adCount = (TextView) findViewById(R.id.ad_count);
		adCount.bringToFront();
		
		videoView = (VideoView) findViewById(R.id.video_player);
		// Runs when the ad plays to its end: sends this ad's complete pixels, then hands over to
		// PlayerActivity.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				/* Pixel tracking na complete */
				if(vastCount > 0) {
					if(trackingListAdapter != null && trackingListAdapter.getAd(currentAdIndex) != null ) {
						for(int j = 0; j < trackingListAdapter.getAd(currentAdIndex).size(); j++ ) {
							Tracking track = trackingListAdapter.getAd(currentAdIndex).get(j);
							if(track.getType().equals("complete")) {
								// Above API 9, pixel() sends the request on a thread of its own.
								// On older versions it goes through an AsyncTask.
								if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
									pixel(track.getUrl());
								} else {
									try {
										new PixelHitTask().execute(track.getUrl());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				
				// Kiedy reklama się skończy, przenoszę do PlayerActivity
				final Intent intent = new Intent(context, PlayerActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videos_id", videos_id);
				intent.putExtra("episodes_id", episodes_id);
				intent.putExtra("fileLink", fileLink);
				// finish() runs first so the poll task is cancelled and playback stopped before
				// PlayerActivity starts.
				finish();
				context.startActivity(intent);
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// W przypadku błędu, przerywamy filmik i uruchamiamy PlayerActivity
				final Intent intent = new Intent(context, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videos_id", videos_id);
				intent.putExtra("episodes_id", episodes_id);
				intent.putExtra("fileLink", fileLink);
				finish();
				context.startActivity(intent);
				// Returning true marks the error as handled, so VideoView does not also call the
				// completion listener and send complete pixels.
				return true;
			}
		});
		
		videoView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Zdarzenie dotyku nie jest konsumowane
				return false;
			}
		});
		
		// Pobranie extras
		final Bundle extras = getIntent().getExtras();
		// Without extras the ids stay 0, so the ad lookup below is skipped.
		if(extras != null) {
			fileLink = extras.getString("fileLink");
			videos_id = extras.getInt("videos_id");
			episodes_id = extras.getInt("episodes_id");
		}
		
		// When videos_id is not positive or episodes_id is negative, nothing below runs: no ad is
		// fetched and no redirect happens.
		if(videos_id > 0 && episodes_id >= 0) {			
			getVastTask = new GetVastTask(videos_id, episodes_id);
			try {
				// get() blocks the UI thread until GetVastTask finishes; any failure leaves
				// vastList null and leads to the redirect below.
				vastList = getVastTask.execute().get(); // Synchronizacja
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			// Only the first Vast entry is used; further entries are ignored.
			if(vastList != null && vastList.size() >= 1) {
				vastLink = vastList.get(0).getLink();
				vastCount = vastList.get(0).getCount();
			}
			
			// Both a positive count and a non-empty link are needed to fetch the XML; otherwise
			// the activity goes straight to PlayerActivity.
			if(vastCount > 0 && !TextUtils.isEmpty(vastLink)) {
				new GetXmlTask().execute(vastLink);
			} else {
				final Intent intent = new Intent(context, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videos_id", videos_id);
				intent.putExtra("episodes_id", episodes_id);
				intent.putExtra("fileLink", fileLink);
				finish();
				context.startActivity(intent);
			}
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

		// Nothing is restored until CurrentVideoTask has started, because running is set only in
		// its onPreExecute.
		if(running) {
			if(videoPaused) {
				// paused is set by onPause when the view was not playing at that moment; the saved
				// position is then sought and playback restarted.
				if(paused) {
					videoPaused = false;
					paused = false;
					videoView.seekTo(stopPosition);
					videoView.seekTo(stopPosition);
					videoView.start();
					stopPosition = 0;
				} else {
					// When the saved position lies ahead of the last polled position, playback
					// resumes without seeking; otherwise a loading dialog is shown while seeking
					// back to stopPosition.
					if(stopPosition > currentTime) {
						videoPaused = false;
						videoView.start();
						while(currentTime <= stopPosition) {
							if(preloader != null && preloader.isShowing()) {
								preloader.dismiss();
							}
							stopPosition = 0;
						}
					} else {
						preloader = new ProgressDialog(VastActivity.this);
						preloader.setMessage("Ładowanie...");
						preloader.setCancelable(true);
						preloader.show();
						videoPaused = false;
						videoView.seekTo(stopPosition);
						videoView.start();

						videoView.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								videoView.requestFocus();
								videoView.start();
								while(currentTime <= stopPosition) {
									if(preloader != null && preloader.isShowing()) {
										preloader.dismiss();
									}
									stopPosition = 0;
								}
							}
						});
					}
				}
			} else {
				videoView.start();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if(running) {
			// The position is saved for onResume only when videoPlaying is set; otherwise the view
			// is just paused.
			if(videoView.isPlaying()) {
				if(videoPlaying) {
					videoPaused = true;
					stopPosition = videoView.getCurrentPosition();
					videoView.pause();
				} else {
					videoView.pause();
				}
			} else {
				if(videoPlaying) {
					videoPaused = true;
					paused = true;
					stopPosition = videoView.getCurrentPosition();
					videoView.pause();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish() has usually cancelled the task already; the isCancelled check avoids cancelling
		// it a second time.
		if(currentVideoTask != null) {
			if(!currentVideoTask.isCancelled()) {
				currentVideoTask.cancel(true);
			}
		}
		videoView.stopPlayback();
		running = false;
	}
	
	@Override
	public void finish() {
		// Every path that leaves the ad, the redirects included, goes through here, so the poll
		// loop stops through running = false, the flag it actually checks.
		super.finish();
		if(currentVideoTask != null) {
			if(!currentVideoTask.isCancelled()) {
				currentVideoTask.cancel(true);
			}
		}
		videoView.stopPlayback();
		running = false;
	}
	
	private void play() {
		// Only registers the listener; playback begins when the prepared callback arrives after
		// setVideoUri.
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(preloader != null && preloader.isShowing()) {
					preloader.dismiss();
				}
				
				// duration must be read before the poll task starts, because CurrentVideoTask
				// divides the position by it.
				duration = videoView.getDuration();
				
				videoView.requestFocus();
				videoView.start();
				
				currentVideoTask = new CurrentVideoTask();
				currentVideoTask.execute();

				// Buffering start shows a non-cancelable dialog and buffering end dismisses it.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					mp.setOnInfoListener(new OnInfoListener() {
						
						@Override
						public boolean onInfo(MediaPlayer mp, int info, int extra) {
							// Returning false leaves the event unhandled.
							if(info == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								preloader = new ProgressDialog(VastActivity.this);
				    			preloader.setMessage("Buforowanie...");
				    			preloader.setCancelable(false);
				    			preloader.show();
							} else if(info == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								if(preloader != null && preloader.isShowing()) {
			                		preloader.dismiss();
			                	}
							}
							
							return false;
						}
					});
				}
				
				if(vastCount > 0) {
					if(adNodes != null) {
						// Start pixels are sent only when the current index has a media file and
						// lies below vastCount.
						if(mediaFileList.size() > currentAdIndex && currentAdIndex != mediaFileList.size() && currentAdIndex < vastCount) {
							// Pixel tracking na impression
							if(impressionList != null && impressionList.size() > 0) {
								for(int i = 0; i < impressionList.size(); i++) {
									String impressionUrl = impressionList.get(i);
									if(!impressionUrl.equals("")) {
										if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
											pixel(impressionUrl);
										} else {
											try {
												new PixelHitTask().execute(impressionUrl);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
							
							// pixel tracking na start, creativeview, fullscreen
							if(trackingListAdapter != null && trackingListAdapter.getAd(currentAdIndex) != null) {
								for(int j = 0; j < trackingListAdapter.getAd(currentAdIndex).size(); j++ ) {
									Tracking track = trackingListAdapter.getAd(currentAdIndex).get(j);
									if(track.getType().equals("creativeView") || track.getType().equals("fullscreen") || track.getType().equals("start")) {
										if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
											pixel(track.getUrl());
										} else {
											try {
												new PixelHitTask().execute(track.getUrl());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						} 
					}
				}
			}
		});
	}
	
	private void showControls() {
		if(videoView != null) {
			// A new MediaController gives the view on-screen play, pause and seek controls.
			videoView.setMediaController(new MediaController(this));
		}
	}
	
	private void hideControls() {
		if(videoView != null) {
			// Null removes the controller, so the ad plays with no on-screen controls.
			videoView.setMediaController(null);
		}
	}
	
	private void setAdCountView(int currentAd, int count) {
		// For example currentAd 2 and count 3 give the label Reklama 2/3.
		adCount.setText("Reklama "+currentAd+"/"+count);
	}
	
	private void setVideoUri(String url) {
		try {
			// The URL is trimmed because text parsed from XML may carry whitespace; a null url
			// throws inside the try and leaves the view without a URI.
			final Uri uri = Uri.parse(url.trim());
			if(videoView != null) {
				videoView.setVideoURI(uri);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	

	private class PixelHitTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... url) {
			// Any failed request returns 0 instead of a status code; nothing in this class reads
			// the result.
			int resp = 0;
			try {						
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet(url[0]);
	            HttpResponse httpResponse = httpClient.execute(httpGet);
	            resp = httpResponse.getStatusLine().getStatusCode();
	        } catch (ClientProtocolException e) {
	        } catch (IOException e) {
	        } catch (Exception e) {
	        }
			return resp;
		}
	}
	
	/**
	 * Sends a GET on a new thread, so the caller does not wait, and ignores the response and every
	 * failure.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void pixel(final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						// permitAll lifts strict mode's checks on the thread that sends the request.
						final StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(p);
					}
					final DefaultHttpClient httpClient = new DefaultHttpClient();
				    final HttpGet httpGet = new HttpGet(url);
				    httpClient.execute(httpGet);
				} catch (ClientProtocolException e) {
					
				} catch (IOException e) {
					
				} catch (Exception e) {
					
				}
			}
		}).start();
	}
	
	private class GetXmlTask extends AsyncTask<String,Void,Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until play()'s onPrepared or one of the redirect branches
			// dismisses it.
			preloader = new ProgressDialog(VastActivity.this);
			preloader.setMessage("Ładowanie...");
			preloader.setCancelable(false);
			preloader.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// params[0] is the VAST link that onCreate checked as non-empty.
				final URL url = new URL(params[0]);
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Blokada DOCTYPE (encje zewnętrzne), jeśli parser to obsługuje
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (final ParserConfigurationException e) {
				}
		        final DocumentBuilder db = dbf.newDocumentBuilder();
		        // The whole document is read here on the background thread; any network or parse
		        // failure is swallowed and leaves adNodes null.
		        final Document d = db.parse(new InputSource(url.openStream()));
		        d.getDocumentElement().normalize();
		        // The node lists are set only when there is at least one Ad. Otherwise adNodes
		        // stays null and onPostExecute goes straight on to PlayerActivity.
		        if(d.getElementsByTagName("Ad").getLength() > 0) {
		        	adNodes = d.getElementsByTagName("Ad");		        	
		        	impressionNodes = d.getElementsByTagName("Impression");
		        	trackingNodes = d.getElementsByTagName("TrackingEvents");
		        	mediaFileNodes = d.getElementsByTagName("MediaFiles");
		        }
			} catch (final Exception e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, so the lists built here are ready before play() sends any
			// pixel.
			if(adNodes != null && adNodes.getLength() > 0) {
				
				if(impressionNodes != null && impressionNodes.getLength() > 0) {
					impressionList = new ArrayList<String>();
					for(int i = 0; i < impressionNodes.getLength(); i++) {
						final Node it = impressionNodes.item(i);
						final Element ie = (Element) it;
						final NodeList ies = ie.getChildNodes();
						// Every child of an Impression element counts; for a text or CDATA child
						// the trimmed text is the URL, and whitespace-only children are skipped.
						for(int j = 0; j < ies.getLength(); j++) {
							final Node iu = ies.item(j);
							if(iu != null) {
								final String link = iu.getTextContent().trim();
								if(link != null && !link.equals("")) {
									impressionList.add(link);
								}
							}
						}
					}
				}
				
				if(trackingNodes != null && trackingNodes.getLength() > 0) {
					trackingList = new ArrayList<Tracking>();
					// j is the position of the TrackingEvents element among all of them in the
					// document; it is stored as tracking.ad, and the pixel loops later look
					// entries up through getAd(currentAdIndex).
					for(int j = 0; j < trackingNodes.getLength(); j++) {
						final Node tn = trackingNodes.item(j);
						final Element te = (Element) tn;
						final NodeList tes = te.getChildNodes();
						for(int k = 0; k < tes.getLength(); k++) {
							final Node tu = tes.item(k);
							if(tu != null) {
								final String link = tu.getTextContent().trim();
								if(link != null && !link.equals("")) {
									final NamedNodeMap map = tu.getAttributes();
									String type = "";
									// type ends up as the value of the last attribute in the map;
									// with one attribute such as event="start", type becomes
									// start.
									for (int l = 0; l < map.getLength(); ++l) {
										Node attr = map.item(l);
										type = attr.getNodeValue();
									}
									// Entries with no attribute value are dropped.
									if(type != null && !type.equals("")) {
										final Tracking tracking = new Tracking();
										tracking.ad = j;
										tracking.type = type;
										tracking.url = link;
										
										trackingList.add(tracking);
									}
								}
							}
						}
					}
					
					if(trackingList.size() > 0) {
						trackingListAdapter = new TrackingListAdapter(context, trackingList);
					}
				}
				
				if(mediaFileNodes != null && mediaFileNodes.getLength() > 0) {
					mediaFileList = new ArrayList<String>();
					// Each MediaFiles child with text adds one URL, so an ad that lists several
					// MediaFile elements adds several entries.
					for(int o = 0; o < mediaFileNodes.getLength(); o++) {
						final Node mn = mediaFileNodes.item(o);
						final Element me = (Element) mn;
						final NodeList mes = me.getChildNodes();
						for(int p = 0; p < mes.getLength(); p++) {
							Node mu = mes.item(p);
							if(mu != null) {
								final String mediaFile = mu.getTextContent().trim();
								if(mediaFile != null && !mediaFile.equals("")) {
									mediaFileList.add(mediaFile);
								}
							}
						}
					}
				}

				if(mediaFileList != null && mediaFileList.size() > 0) {
					int count = vastCount;
					if(count > vastCount) {
						count = vastCount;
					}
					
					// The label counts from 1: with currentAdIndex 0 and vastCount 3 it reads
					// Reklama 1/3.
					setAdCountView(currentAdIndex+1, count);
					// setVideoUri starts preparation before play() adds its listener; the prepared
					// callback is delivered later on this same UI thread, so it still reaches that
					// listener.
					setVideoUri(mediaFileList.get(currentAdIndex));
					hideControls();
					play();
				} else {
					// No media file was found, so the loading dialog is closed and the user goes
					// on to PlayerActivity.
					preloader.dismiss();
					final Intent intent = new Intent(context, PlayerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("videos_id", videos_id);
					intent.putExtra("episodes_id", episodes_id);
					intent.putExtra("fileLink", fileLink);
					finish();
					context.startActivity(intent);
				}
			} else {
				// No Ad element was parsed, which also covers a download or parse failure.
				preloader.dismiss();
				final Intent intent = new Intent(context, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videos_id", videos_id);
				intent.putExtra("episodes_id", episodes_id);
				intent.putExtra("fileLink", fileLink);
				finish();
				context.startActivity(intent);
			}
		}
	}
	
	private class CurrentVideoTask extends AsyncTask<Void,Void,Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before polling and resets the per-playback state, so quartile
			// pixels can be sent again.
			currentTime = 0;
			running = true;
			hitFirstQuartile = false;
			hitMidPoint = false;
			hitThridQuartile = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// AsyncTask calls this only after doInBackground returns, so the loop itself ends when
			// finish() or onDestroy() clears running.
			running = false;
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// Polls with no pause between reads until the ad passes 95 percent or running is
			// cleared.
			do {
				try {
					currentTime = videoView.getCurrentPosition();

					// Integer percent of elapsed time: 15000 ms of 60000 ms gives 1500000 / 60000
					// = 25, which triggers firstQuartile; a duration of 0 throws
					// ArithmeticException, which the catch below prints before the next pass.
					int procent = ((currentTime * 100) / duration);
					
					// Pixel tracking na firstQuartile
					if(procent >= 25 && !hitFirstQuartile) {
						if(trackingListAdapter != null && trackingListAdapter.getAd(currentAdIndex) != null ) {
							for(int f = 0; f < trackingListAdapter.getAd(currentAdIndex).size(); f++ ) {
								Tracking track = trackingListAdapter.getAd(currentAdIndex).get(f);
								if(track.getType().equals("firstQuartile")) {
									hitFirstQuartile = true;
									if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										pixel(track.getUrl());
									} else {
										try {
											new PixelHitTask().execute(track.getUrl());
										} catch (Exception e) {

										}
									}
								}
							}
						}
					}
					
					// Pixel tracking na midpoint
					if(procent >= 50 && !hitMidPoint) {
						if(trackingListAdapter != null && trackingListAdapter.getAd(currentAdIndex) != null ) {
							for(int f = 0; f < trackingListAdapter.getAd(currentAdIndex).size(); f++ ) {
								Tracking track = trackingListAdapter.getAd(currentAdIndex).get(f);
								if(track.getType().equals("midpoint")) {
									hitMidPoint = true;
									if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										pixel(track.getUrl());
									} else {
										try {
											new PixelHitTask().execute(track.getUrl());
										} catch (Exception e) {
											
										}
									}
								}
							}
						}
					}
					
					// Pixel tracking na thirdQuartile
					if(procent >= 75 && !hitThridQuartile) {
						if(trackingListAdapter != null && trackingListAdapter.getAd(currentAdIndex) != null ) {
							for(int f = 0; f < trackingListAdapter.getAd(currentAdIndex).size(); f++ ) {
								Tracking track = trackingListAdapter.getAd(currentAdIndex).get(f);
								if(track.getType().equals("thirdQuartile")) {
									hitThridQuartile = true;
									if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
										pixel(track.getUrl());
									} else {
										try {
											new PixelHitTask().execute(track.getUrl());
										} catch (Exception e) {
											
										}
									}
								}
							}
						}
					}
					
					
					// Polling stops at 95 percent; the complete pixel is left to the completion
					// listener.
					if(procent >= 95) {						
						running = false;
						break;
					}
				} catch(Exception e) {
					// Errors are printed and the loop keeps going while running is true.
					e.printStackTrace();
				}
			} while(running);
			
			return null;
		}
	}
}
