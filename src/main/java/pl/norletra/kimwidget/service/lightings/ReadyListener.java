package pl.norletra.kimwidget.service.lightings;

/**
 * Called when all ring animations have finished
 */
public interface ReadyListener {
    /**
     * Fires from the renderer whenever the last running ring finishes.
     */
    void onReady();
}
