package pl.norletra.kimwidget.service.task;

/**
 * Interface for an object containing an operation to be executed after parameters
 * for given location have been analyzed
 */

public interface AnalyzerCallback
{
	/**
	 * The result is false when the location was unset and nothing was analysed.
	 */
	void onResult(boolean result, int widgetId);
}
