/*
 * Sends each trimmed query at least as long as the threshold to its WebAutoCompleteListener
 * instead of filtering locally, whether the query was typed or re-sent on a touch release. A
 * picked row's position is reported the same way before the keyboard is dropped.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.holoeverywhere.widget.AutoCompleteTextView;

import pl.norletra.kimwidget.R;

/**
 * Autocomplete field whose suggestions are filled from outside through addSuggestion and
 * refreshSuggestions.
 */
public class WebAutoCompleteTextView extends AutoCompleteTextView implements
        TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener {

    private SuggestionAdapter suggestionAdapter;
    private Context context;
    WebAutoCompleteListener listener;

    public WebAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        suggestionAdapter = new SuggestionAdapter(this, context,
                R.layout.custom_simple_spinner_dropdown_item, new ArrayList<String>());
        // With change notification off, add and clear do not redraw the dropdown until
        // refreshSuggestions runs. ArrayAdapter's notifyDataSetChanged also switches notification
        // back on, so later changes show at once.
        suggestionAdapter.setNotifyOnChange(false);
        setAdapter(suggestionAdapter);
        setBackgroundResource(R.drawable.edit_text_holo_dark);
        setTextColor(Color.WHITE);
        addTextChangedListener(this);
        setOnItemClickListener(this);
        setOnTouchListener(this);
        // The same threshold gates onTextChanged: "abc" is sent, while "ab" or "  ab " is not.
        setThreshold(3);
        setSingleLine(true);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void addSuggestion(String suggestion) {
        suggestionAdapter.add(suggestion);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void refreshSuggestions() {
        suggestionAdapter.notifyDataSetChanged();
    }

    public void clearSuggestions() {
        if (suggestionAdapter != null)
            suggestionAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> v, View item, int position, long id) {
        // The position indexes the adapter's current list.
        if (listener != null)
            listener.onItemSelected(position);
        hideKeyboard();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = s.toString().trim();
        // Blank text is ignored; a long enough query with no listener clears the suggestions
        // instead of being reported.
        if (!("".equals(query))) {
            if (query.length() >= getThreshold()) {
                if (listener != null)
                    listener.onTextEntered(query);
                else {
                    clearSuggestions();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On a finger release the current text is pushed through onTextChanged again, so tapping
        // the field re-reports its query; returning false lets normal touch handling go on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AutoCompleteTextView textView = (AutoCompleteTextView) view;
            onTextChanged(textView.getText(), 0, 0, 0);
        }
        return false;
    }

    public void setOnWebAutoCompleteListener(WebAutoCompleteListener listener) {
        this.listener = listener;
    }
}
