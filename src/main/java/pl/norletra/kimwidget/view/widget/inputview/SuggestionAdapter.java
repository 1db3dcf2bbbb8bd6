/*
 * Backs the WebAutoCompleteTextView dropdown with a caller-filled string list. It swaps in an
 * EmptyFilter so typing never narrows that list, and gives each row a grey selector background and
 * its own click listener.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norletra.kimwidget.R;

public class SuggestionAdapter extends ArrayAdapter<String> {

    final WebAutoCompleteTextView owner;
    private EmptyFilter filter = new EmptyFilter(this);

    public SuggestionAdapter(WebAutoCompleteTextView owner, Context context, int resource, ArrayList<String> strings) {
        super(context, resource, strings);
        this.owner = owner;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView,
                parent);
        // The dropdown container's color is set again for every row built.
        parent.setBackgroundColor(Color.DKGRAY);
        view.setBackgroundResource(R.drawable.buttonselector_grey);

        // Rows whose view is not a TextView get neither scrolling nor a click listener.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setOnClickListener(new SuggestionClickListener(this,position));

        }
        return view;
    }
}
