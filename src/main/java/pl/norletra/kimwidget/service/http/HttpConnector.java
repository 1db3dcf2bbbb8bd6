/*
 * Runs one HTTP request on an AsyncTask background thread, reads the whole response body into a
 * string and passes it with the caller's tag to the ResponseCallback on the UI thread.
 * doInBackground calls doRequest, and onPostExecute forwards its result through deliver.
 * Subclasses override doRequest to build the request field, then call this doRequest to execute
 * it. Any failure yields an empty string rather than an exception.
 */
package pl.norletra.kimwidget.service.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asynchronously downloads data from HTTP
 */

public class HttpConnector extends AsyncTask<Void, String, String>
{
	protected String url;
	protected HttpRequestBase request;
	protected Object tag;
	protected List<NameValuePair> params;
	private ResponseCallback callback;
	private HttpClient client = new DefaultHttpClient();

	public HttpConnector(String url, Object tag, ResponseCallback callback)
	{
		this.url = url;
		this.tag = tag;
		this.callback = callback;
		request = new HttpGet(url);
	}

	/**
	 * Leaves request unset, so a subclass using this constructor must assign request before
	 * calling this class's doRequest.
	 */
	public HttpConnector(String url, List<NameValuePair> params, Object tag, ResponseCallback callback)
	{
		this.url = url;
		this.params = params;
		this.tag = tag;
		this.callback = callback;
	}

	protected String doRequest(Void... args)
	{
		String result = "";
		InputStream instream = null;

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			Log.d("HttpConnector", "requesting: " + request.getURI().toString());
			// Protocol and I/O errors land in the catch blocks below, leaving result as the empty
			// string.
			HttpResponse response = client.execute(request);
			byte[] buffer = new byte[1024];
			int bytesRead;

			if (response != null)
			{
				instream = response.getEntity().getContent();

				// The loop stops at end of stream (-1) or a zero-length read. The whole body is
				// decoded once with the platform default charset.
				while (( bytesRead = instream.read(buffer) ) > 0)
				{
					buf.write(buffer, 0, bytesRead);
				}
				result = buf.toString();
			}
		}
		catch (ClientProtocolException e)
		{
			Log.e("HttpConnector", e.toString());
		}
		catch (IOException e)
		{
			Log.e("HttpConnector", e.toString());
		}
		finally
		{
			if (instream != null)
			{
				try
				{
					instream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Runs on the UI thread through onPostExecute; tag is passed back unchanged so one callback
	 * can tell its calls apart.
	 */
	protected void deliver(String result)
	{
		callback.onResponse(result, tag);
	}

	@Override
	protected String doInBackground(Void... args)
	{
		return doRequest(args);
	}

	@Override
	protected void onPostExecute(String result)
	{
		deliver(result);
	}
}
