package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Used to intercept and handle the responses from requests.
 * Message codes: 0 success, 1 failure, 2 start, 3 finish.
 */
public class AsyncHttpResponseHandler
{	
	private Handler	handler;
	
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates a new message handler for responses. Messages are posted through a
	 * {@link Handler} only when the creating thread has a {@link Looper}.
	 */
	public AsyncHttpResponseHandler()
	{
		if (Looper.myLooper() != null)
		{
			this.handler = new ResponderHandler(this);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Obtains a new {@link Message} object from the {@link Handler}, or creates a new one
	 * 
	 * @param responseMessageId the internal ID of the response message
	 * @param responseMessageData the data to be placed in the message
	 * @return the new message
	 */
	protected Message obtainMessage(int responseMessageId, Object responseMessageData)
	{
		Message msg = null;
		
		if (this.handler != null)
		{
			msg = this.handler.obtainMessage(responseMessageId, responseMessageData);
		}
		else
		{
			msg = Message.obtain();
			msg.what = responseMessageId;
			msg.obj = responseMessageData;
		}
		
		return msg;
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Fired when the request is started, override to handle in your own code
	 */
	public void onStart()
	{
	}
	
	/**
	 * Fired when the request is finished, override to handle in your own code
	 */
	public void onFinish()
	{
	}
	
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Fired when a request returns successfully, override to handle in your own code
	 * 
	 * @param statusCode the status code of the response
	 * @param body the body of the HTTP response
	 */
	public void onSuccess(int statusCode, String body)
	{
		onSuccess(body);
	}
	
	/**
	 * Fired when a request returns successfully, override to handle in your own code
	 * 
	 * @param body the body of the HTTP response from the server
	 */
	public void onSuccess(String body)
	{
	}
	
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Fired when a request fails, override to handle in your own code
	 * 
	 * @param error  the underlying cause of the failure
	 */
	public void onFailure(Throwable error)
	{
	}

	/**
	 * Fired when a request fails and you have a String response, override to handle in your own code
	 * 
	 * @param error  the underlying cause of the failure
	 * @param body the response body, if any
	 */	
	public void onFailure(Throwable error, String body)
	{
		onFailure(error);
	}

	/**
	 * Sends a failure message with a binary body, passed on as UTF-8 text
	 * 
	 * @param responseBody binary body of the HTTP response from the server
	 */
	protected void sendFailureMessage(Throwable error, byte[] responseBody)
	{
		sendMessage(obtainMessage(1, new Object[]
		{
				error,
				responseBody == null ? null : new String(responseBody, Charset.forName("UTF-8"))
		}));
	}

	/**
	 * Reads the response body and sends a success or failure message
	 */
	void sendResponseMessage(HttpResponse response)
	{
		StatusLine status = response.getStatusLine();
		
		// Process the content body
		String responseBody = null;
		
		try
		{
			HttpEntity entity = null;
			HttpEntity temp = response.getEntity();
			
			if (temp != null)
			{
				entity = new BufferedHttpEntity(temp);
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
		}
		catch (IOException e)
		{
			sendFailureMessage(e, (String) null);
			return;
		}
		
		// If the status code is a failure code, fail; otherwise succeed.
		if (status.getStatusCode() >= 300)
		{
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		}
		else
		{
			sendSuccessMessage(status.getStatusCode(), responseBody);
		}
	}
	
	protected void sendSuccessMessage(int statusCode, String responseBody)
	{
		sendMessage(obtainMessage(0, new Object[]
		{
				statusCode,
				responseBody
		}));
	}
	
	/**
	 * Posts a message to the handler, or handles it directly when there is none
	 */
	protected void sendMessage(Message msg)
	{
		if (this.handler != null)
		{
			handler.sendMessage(msg);
		}
		else
		{
			handleMessage(msg);
		}
	}

	protected void sendFailureMessage(Throwable e, String responseBody)
	{
		sendMessage(obtainMessage(1, new Object[]
		{
				e,
				responseBody
		}));
	}
	
	protected void sendStartMessage()
	{
		sendMessage(obtainMessage(2, null));
	}

	protected void handleSuccessMessage(int statusCode, String responseBody)
	{
		onSuccess(statusCode, responseBody);
	}

	protected void handleFailureMessage(Throwable e, String responseBody)
	{
		onFailure(e, responseBody);
	}
	
	protected void sendFinishMessage()
	{
		sendMessage(obtainMessage(3, null));
	}
	
	protected void handleMessage(Message msg)
	{
		Object[] response;

		switch (msg.what)
		{
			case 0:
				response = (Object[]) msg.obj;
				handleSuccessMessage(((Integer) response[0]).intValue(), ((String) response[1]));
				break;

			case 1:
				response = (Object[]) msg.obj;
				handleFailureMessage((Throwable) response[0], ((String) response[1]));
				break;

			case 2:
				onStart();
				break;

			case 3:
				onFinish();
				break;

			default:
				break;
		}
	}
}
