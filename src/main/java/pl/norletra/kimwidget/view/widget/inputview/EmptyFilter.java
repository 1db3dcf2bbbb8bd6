/*
 * Lets SuggestionAdapter keep the suggestions supplied from outside: filtering returns empty
 * results and publishing them does nothing.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.widget.Filter;

// Filter that never changes the adapter's contents.
class EmptyFilter extends Filter {

    final SuggestionAdapter adapter;

    EmptyFilter(SuggestionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return new FilterResults();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    }
}
