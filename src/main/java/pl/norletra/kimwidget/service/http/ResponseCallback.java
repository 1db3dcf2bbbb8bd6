package pl.norletra.kimwidget.service.http;

/**
 * Interface for an object containing an operation to be executed after an asynchronous HTTP request has finished
 */

public interface ResponseCallback
{
	/**
	 * This method is executed after got response, e.g. result has been downloaded.
	 *
	 * @param result data downloaded using HttpConnector or an empty string on failure
	 * @param tag    object to identify the call
	 */
	void onResponse(String result, Object tag);
}
