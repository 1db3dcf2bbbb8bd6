package pl.norletra.kimwidget.view.settings2;

/**
 * Listener for preference changed.
 */
public interface KeyChangeListener {
    /**
     * Called after the new value has been committed under this key.
     */
    void onKeyChanged(String key);
}
