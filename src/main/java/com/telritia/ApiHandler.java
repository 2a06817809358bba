/*
 * Sends JSON-RPC 2.0 requests by HTTP POST to the API URL from Core and returns the trimmed reply
 * body. getJSON and getJSONObject go through call or callParams to doJSONRequest. doJSONRequest
 * builds the body with setParams, posts it with Basic authorization, and stores the reply in the
 * response field before returning it. The readers then parse the reply and take its "result"
 * member. Parse errors go to Logger and give null, while transport errors become ApiException.
 */
package com.telritia;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler
{
	private static final String TAG = "ApiHandler";
	private String url;
	private String userAgent;
	private String encoding;
	private String params = null;
	/**
	 * Last trimmed reply; doJSONRequest writes it and then returns it, so each call overwrites the
	 * previous value.
	 */
	private String response = null;

	/**
	 * The URL is read once here, so a telritia.api.url system property only takes effect if it is
	 * set before construction.
	 */
	public ApiHandler()
	{
		setUrl(Core.getApiUrl());
		setUserAgent(Core.getUserAgent());
		setEncoding("UTF-8");
	}

	public JSONArray getJSON(String method) throws ApiException {
        // The cast passes a null array rather than an array holding one null, so the request goes
        // through call() and carries no "params" member.
        return getJSON(method, (Object[]) null);
    }

    public JSONArray getJSON(String method, Object... params) throws ApiException {
        JSONArray result = null;
        String response;

        if (params != null)
            response = callParams(method, params);
        else
            response = call(method);

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws JSONException when "result" is missing or is not an array,
                // as in an error reply, so the method then returns null.
                result = jsonObject.getJSONArray("result");

            } catch (JSONException e) {
                new Logger(e).send();
            }
        }

        return result;
    }

    public JSONObject getJSONObject(String method) throws ApiException {
        return getJSONObject(method, (Object[]) null);
    }

    public JSONObject getJSONObject(String method, Object... params) throws ApiException {
        JSONObject result = null;
        String response;

        if (params != null)
            response = callParams(method, params);
        else
            response = call(method);

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                result = jsonObject.getJSONObject("result");

            } catch (JSONException e) {
                new Logger(e).send();
            }
        }

        return result;
    }

	public String call(String method) throws ApiException
    {
		return doJSONRequest(url, method);
	}

	public String callParams(String method, Object[] params) throws ApiException
    {
		return doJSONRequest(url, method, params);
	}

    /**
     * Recurses so that nested arrays become nested JSONArrays; for example {1, {"a","b"}} gives
     * [1,["a","b"]]. Elements must be non-null, and elements that are arrays must be Object
     * arrays, because each one is cast to Object[].
     */
    private static JSONArray getJSONArray(Object[] values)
    {
        JSONArray jArray = new JSONArray();

        for( Object value : values )
        {
            if( value.getClass().isArray() )
                jArray.put( getJSONArray( (Object[]) value ) );
            else
                jArray.put( value );
        }

        return jArray;
    }

	/**
	 * Method "m" with params (5, new String[]{"x"}) gives
	 * {"jsonrpc":"2.0","method":"m","params":[5,["x"]],"id":n}. With null params the "params" key
	 * is omitted. The serialized text is also stored through setParams(String).
	 */
	private JSONObject setParams(String method, Object[] params)
    {
		JSONArray jParams = new JSONArray();

        if (params != null)
		{
			for (int i = 0; i < params.length; i++)
            {
                if( params[i].getClass().isArray() )
                    jParams.put( getJSONArray( (Object[]) params[i] ) );
                else
                    jParams.put( params[i] );
			}
		}

		Log.d( TAG, method );
		Log.d( TAG, jParams.toString() );

        JSONObject jsonParams = new JSONObject();

		try
		{
			jsonParams.put("jsonrpc", "2.0");
			jsonParams.put("method", method);
            if (params != null)
			    jsonParams.put("params", jParams);
			// The id is the hash of a random UUID, an int that can be negative.
			jsonParams.put("id", UUID.randomUUID().hashCode());

			this.setParams(jsonParams.toString());
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned and posted.
			new Logger(e).send();
		}

		return jsonParams;
	}

	private String doJSONRequest(String url, String method) throws ApiException {
		return doJSONRequest(url, method, null);
	}

	/**
	 * Each call builds a fresh client. The specific exceptions are caught before IOException
	 * because they are its subclasses.
	 */
	private String doJSONRequest(String url, String method, Object[] params) throws ApiException {
		// The timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;

		// The default socket timeout (SO_TIMEOUT) in milliseconds
		// which is the timeout for waiting for data.
		int timeoutSocket = 5000;

		try
		{
			HttpParams httpParameters = new BasicHttpParams();

			// Connecting may take up to 10 seconds and each wait for data up to 5. A stalled read
			// raises a socket timeout, which falls under the generic "IOException" message.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);

            JSONObject jsonParams = setParams(method, params);

			StringEntity httpEntity = new StringEntity(jsonParams.toString(), this.encoding);
			httpEntity.setContentType("application/json");
			httpEntity.setContentEncoding(this.encoding);

			String credentials = "API_USER:API_PASSWORD";

			// NO_WRAP keeps the Base64 text on one line, because a header value cannot contain a
			// line break.
			String credentialsBase64Encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

			httpPost.setEntity(httpEntity);
			httpPost.setHeader("User-Agent", this.userAgent);
			httpPost.addHeader("Authorization", "Basic " + credentialsBase64Encoded);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();

			String response = EntityUtils.toString(entity, this.encoding);

			Log.d( TAG, response );

			this.setResponse(response.trim());
		} catch (ConnectTimeoutException e) {
			throw new ApiException("Connection timeout");
		} catch (UnsupportedEncodingException e) {
			throw new ApiException("Unsupported encoding");
		} catch (ClientProtocolException e) {
			throw new ApiException("Invalid client protocol");
		} catch (IOException e) {
			throw new ApiException("IOException");
		}

		return this.getResponse();
	}

	private void setResponse(String response)
	{
		this.response = response;
	}

	private String getResponse()
	{
		return this.response;
	}

	private void setUrl(String url)
	{
		this.url = url;
	}

	private void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	private void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	private void setParams(String params)
	{
		this.params = params;
	}
}
