/*
 * Callback that WarningCleanupTask runs on the UI thread once cleanup finishes.
 */
package pl.norletra.kimwidget.service.warnings;

public interface CompletionCallback {
	void onDone();
}
