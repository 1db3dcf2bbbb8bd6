/*
 * Runnable that opens the given graph view's context menu when run, as long as it is still active.
 */
package pl.norletra.kimwidget.graph;

import pl.norletra.kimwidget.achartengine.GraphicalView;

public class ContextMenuOpener implements Runnable {

    private GraphicalView graphView;
    private boolean active;

    public ContextMenuOpener(GraphicalView graphView, boolean active) {
        this.graphView = graphView;
        this.active = active;
    }

    /**
     * Once cancelled, a later run does nothing.
     */
    public void cancel() {
        this.active = false;
    }

    @Override
    public void run(){
        if (active){
            graphView.openContextMenu();
        }
    }
}
