/*
 * Click handler created for one suggestion position. It reaches the drop-down through
 * adapter.owner and reports the position both as position and as id.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.view.View;

/**
 * A click on one suggestion row: picks the suggestion at that position as the drop-down's own
 * item click would, then closes the drop-down.
 */
class SuggestionClickListener implements View.OnClickListener {

    private final SuggestionAdapter adapter;
    private final int position;

    SuggestionClickListener(SuggestionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The AdapterView argument is null, so onItemClick must work without it.
        adapter.owner.onItemClick(null, v, position, position);
        adapter.owner.dismissDropDown();
    }
}
