/*
 * Callback that ScaleUpdateTask runs on the UI thread after a scale update completes.
 */
package pl.norletra.kimwidget.service.lightings;

public interface ScaleTaskListener {
	void onDone();
}
