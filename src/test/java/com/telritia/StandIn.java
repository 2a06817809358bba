package com.telritia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import stub.ApiServer;

/** Starts the stand-in API server once, points the app at it, waits on the main looper and holds back AsyncTasks. */
public final class StandIn
{
	private static ApiServer api;

	public static ApiServer api()
	{
		if (api == null)
		{
			api = ApiServer.start(0);
			System.setProperty("telritia.api.url", api.url() + "mobile/?device=android&app=com.telritia");
			System.setProperty("telritia.store.url", api.url() + "store");
		}
		return api;
	}

	public static void waitFor(Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Step
	{
		void run() throws Exception;
	}

	/** Waits until the AsyncTasks started so far and the thumbnails have run and the main thread has taken their results. */
	public static void settle() throws Exception
	{
		FutureTask<Void> drained = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get();
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Runs the step while the AsyncTask queue is held, so the tasks it starts wait, then lets them run to their end. */
	public static void held(Step step) throws Exception
	{
		settle();
		final CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
			}
		});
		try
		{
			step.run();
		}
		finally
		{
			latch.countDown();
		}
		settle();
	}

	/** Scrolls to the end of the grid until the spinner of a page load shows. */
	public static void scrollEnd(final AbsListView list) throws Exception
	{
		final View spinner = ((View) list.getParent()).findViewById(R.id.grid_video_footer);
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return spinner.getVisibility() == View.VISIBLE;
		});
	}
}
