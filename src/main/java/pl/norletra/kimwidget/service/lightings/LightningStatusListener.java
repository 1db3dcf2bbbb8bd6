/*
 * Progress and outcome callbacks from LightningFetcher and LightningParseTask; onResult's flag
 * reports success.
 */
package pl.norletra.kimwidget.service.lightings;

public interface LightningStatusListener {
	void onProgress(String message);
	void onResult(boolean result, String message);
}
