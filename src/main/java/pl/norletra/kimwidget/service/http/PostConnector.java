/*
 * Sends the parameters as a UTF-8 form body in a POST and reuses HttpConnector to execute it and
 * deliver the response body. If encoded is set, each value is Base64-encoded first. An encoding
 * failure yields an empty string.
 */
package pl.norletra.kimwidget.service.http;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asynchronously sends POST request to HTTP and receives the response
 */

public class PostConnector extends HttpConnector
{
	/**
	 * Must be set through setEncoded before the task runs, since doRequest reads it on the
	 * background thread.
	 */
	private boolean encoded;

	public PostConnector(String url, List<NameValuePair> params, Object tag, ResponseCallback callback)
	{
		super(url, params, tag, callback);
	}

	/**
	 * Base64 encoding of parameter values
	 */
	private void encodeParams(List<NameValuePair> parameters)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			String name = parameters.get(i).getName();
			String value = parameters.get(i).getValue();
			String encValue = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
			// Replaces the entry in the caller's list, so the list holds the encoded values after
			// the request.
			parameters.set(i, new BasicNameValuePair(name, encValue));
		}
	}

	@Override
	protected String doRequest(Void... args)
	{
		String result = "";
		try
		{
			HttpPost httppost = new HttpPost(url);
			if (encoded)
			{
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				encodeParams(params);
			}
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = httppost;
			result = super.doRequest(args);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("HttpConnector", e.toString());
		}
		return result;
	}

	public void setEncoded(boolean value)
	{
		this.encoded = value;
	}
}
