package pl.norletra.kimwidget.service.task;

import pl.norletra.kimwidget.service.request.RequestIdentifier;

/**
 * Interface for an object containing an operation to be executed after server has returned GRIB data for given location
 */

public interface UpdateCallback
{
	/**
	 * The request is passed back so the caller can tell which level and widget this result belongs
	 * to.
	 */
	void onResult(boolean result, RequestIdentifier request);
}
