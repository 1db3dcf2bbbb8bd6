/*
 * A callback without details, invoked by LightingRenderer when reading the stored strikes fails.
 */
package pl.norletra.kimwidget.service.lightings;

public interface LoadErrorListener {
    void onError();
}
