/*
 * Checks how AsyncHttpResponseHandler turns responses into callbacks, through a Recorder subclass
 * that logs every callback as one string. On the main thread, where a looper exists, results are
 * queued and only arrive once the main looper is idled; on a plain thread with no looper they
 * arrive during the send call itself. The cases show 200 and 299 reported as success, 300 and 404
 * as failure, a body that cannot be read as one failure with a null body, and failure bytes
 * decoded as text.
 */
package com.loopj.android.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpResponseHandlerTest {

	/**
	 * A failure's status part is the HTTP status when the error is an HttpResponseException and
	 * the exception's simple class name otherwise, giving lines such as "failure 404 missing" or
	 * "failure IOException null".
	 */
	static class Recorder extends AsyncHttpResponseHandler {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onSuccess(int statusCode, String body) {
			calls.add("success " + statusCode + " " + body);
		}

		@Override
		public void onFailure(Throwable error, String body) {
			calls.add("failure " + (error instanceof HttpResponseException
					? ((HttpResponseException) error).getStatusCode() : error.getClass().getSimpleName()) + " " + body);
		}
	}

	/**
	 * Builds a response with an empty reason phrase and the body as a UTF-8 string entity.
	 */
	static HttpResponse response(int status, String body) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	@Test
	public void responsesGoThroughTheHandlerOnALooperThread() throws Exception {
		Recorder handler = new Recorder();
		handler.sendResponseMessage(response(200, "ok"));
		handler.sendResponseMessage(response(300, "moved"));
		// Nothing is logged yet: the handler was made on the main thread, so its results wait in
		// the main looper's queue.
		assertEquals(0, handler.calls.size());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling delivers both in send order, and 300 counts as a failure, not a success.
		assertEquals(Arrays.asList("success 200 ok", "failure 300 moved"), handler.calls);
	}

	@Test
	public void responsesAreHandledDirectlyWithoutALooper() throws Exception {
		// One-element arrays carry the handler and any exception out of the Runnable, whose
		// captured locals must be effectively final.
		final Recorder[] handler = new Recorder[1];
		final Exception[] error = new Exception[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// Created on a thread that never prepared a Looper, so each send has to
					// deliver its callback directly.
					handler[0] = new Recorder();
					handler[0].sendResponseMessage(response(299, "done"));
					handler[0].sendResponseMessage(response(404, "missing"));
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		thread.start();
		// Joining before the assertions ensures the thread has finished and its writes are visible
		// here.
		thread.join();
		assertEquals(null, error[0]);
		assertEquals(Arrays.asList("success 299 done", "failure 404 missing"), handler[0].calls);
	}

	@Test
	public void anUnreadableBodyOrABinaryFailureBodyIsReportedOnceAsAFailure() throws Exception {
		Recorder handler = new Recorder();
		BasicHttpResponse broken = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "");
		// The stream throws on its first read; a length of -1 marks it as unknown.
		broken.setEntity(new InputStreamEntity(new InputStream() {
			public int read() throws IOException {
				throw new IOException("reset");
			}
		}, -1));
		handler.sendResponseMessage(broken);
		handler.sendFailureMessage(new HttpResponseException(500, ""), "busy".getBytes("UTF-8"));
		shadowOf(Looper.getMainLooper()).idle();
		// The unreadable 200 is logged once, as an IOException failure with a null body, followed
		// by the 500 with its bytes read as "busy".
		assertEquals(Arrays.asList("failure IOException null", "failure 500 busy"), handler.calls);
	}
}
