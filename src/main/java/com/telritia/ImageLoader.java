package com.telritia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telritia.image.ImageCache;
import com.telritia.image.ImageLruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs in ImageViews: downloads off the UI thread into a cache shared by all
 * loaders. Views are recycled, so each remembers the URL it waits for and a late image for an
 * older URL is dropped. com.telritia.image.ImageLoader hands on to this class.
 */
public class ImageLoader
{
	private static final ImageCache cache = new ImageLruCache();
	private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	// 0: no placeholder, the view keeps what it shows until the image arrives.
	private int thumb = 0;

	public ImageLoader(Context context)
	{
	}

	public void setThumb(int thumb)
	{
		this.thumb = thumb;
	}

	public void DisplayImage(final String url, final ImageView imageView)
	{
		imageViews.put(imageView, url);

		Bitmap bitmap = TextUtils.isEmpty(url) ? null : cache.getBitmap(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}

		if (thumb != 0)
			imageView.setImageResource(thumb);

		if (TextUtils.isEmpty(url))
			return;

		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
		{
			public void run()
			{
				if (!url.equals(imageViews.get(imageView)))
					return;

				Bitmap bitmap = cache.getBitmap(url);
				if (bitmap == null)
				{
					bitmap = download(url);
					if (bitmap == null)
						return;
					cache.saveBitmap(url, bitmap);
				}

				final Bitmap loaded = bitmap;
				handler.post(new Runnable()
				{
					public void run()
					{
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap download(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(5000);
			InputStream stream = connection.getInputStream();
			try
			{
				return BitmapFactory.decodeStream(stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
