/*
 * One-method callback; DayPageCallback and WeekPageCallback forward it to their page's reload
 * listener.
 */
package pl.norletra.kimwidget.model.table.cell;

/**
 * Receives refresh-button clicks from RefreshCell. If no listener was set, clicks are ignored.
 */
public interface RefreshListener {
	void onRefresh();
}
