/*
 * Appends the parameters to the url, builds an HttpGet from it and hands the download to
 * HttpConnector; a url that HttpGet rejects gives an empty result.
 */
package pl.norletra.kimwidget.service.http;

import java.util.Iterator;
import java.util.List;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

public class GetConnector extends HttpConnector
{
	public GetConnector(String url, List<NameValuePair> params, Object tag, ResponseCallback callback)
	{
		super(url, params, tag, callback);
	}

	@Override
	protected String doRequest(Void... params)
	{
		Iterator<NameValuePair> iter = this.params.iterator();
		StringBuffer urlBuff = new StringBuffer();
		urlBuff.append(this.url);
		// Name and value are joined with no separator, so "?", "=" and "&" must come from the url
		// or the names: "h/p?" plus ("a=", "1") gives "h/p?a=1".
		while (iter.hasNext())
		{
			NameValuePair par = iter.next();
			urlBuff.append(par.getName());
			urlBuff.append(par.getValue());
		}
		try
		{
			request = new HttpGet(urlBuff.toString());
		}
		catch (IllegalArgumentException e)
		{
			// A value that is not valid in a URI fails like a network error.
			Log.e("GetConnector", e.toString());
			return "";
		}
		return super.doRequest(params);
	}
}
