/*
 * Shows every warning definition stored across all weather points as one list, with a header row,
 * an empty-state message and a close/add button bar. The warnings list and adapter are
 * package-visible so the helper listeners can use them: a tap opens the input screen for editing,
 * the add button opens it blank, and a long press asks to confirm removal. Each change reloads
 * warnings from the shared data store, rebuilds the whole view tree and sets it again. The result
 * starts as cancelled and becomes OK with the array of location ids collected from the input
 * screen.
 */
package pl.norletra.kimwidget.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.holoeverywhere.widget.ListView;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.view.adapter.WarningListAdapter;
import pl.norletra.kimwidget.view.widget.item.BottomButtonBar;
import pl.norletra.kimwidget.view.widget.item.LabeledRow;
import pl.norletra.kimwidget.view.dialog.RemoveConfirmDialog;

public class WarningListActivity extends Activity {

    /**
     * Accent color from the caller's intent, 0 if missing; it is passed to the header, the button
     * bar and the input screen.
     */
    int color;
    private WidgetDataStore service;
    /**
     * Flattened values of all weather points, rebuilt by loadWarnings; RemoveWarningListener
     * indexes it by row position.
     */
    ArrayList<ForecastValue> warnings;
    WarningListAdapter adapter;
    private LinearLayout layout;
    private ListView listView;
    /**
     * Location ids returned by the input screen during this visit, one per OK result that carries
     * data; duplicates are kept.
     */
    private long[] newWarningIds;

    /**
     * Starts empty rather than null so onActivityResult can read its length.
     */
    private void resetNewWarningIds() {
        newWarningIds = new long[] {};
    }

    /**
     * Removes the value from the weather point for its level, then drops every entry of that point
     * whose parameter key equals the value's, so no entry outlives its definition.
     */
    final void removeWarning(ForecastValue value) {
        GribPointWeather weatherData = service.getWeatherData(value.getLevel());
        weatherData.getValues().remove(value);
        // Iterator.remove is used because removing from the collection inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ForecastEntry> iterator = weatherData.getEntries().iterator();
        while(iterator.hasNext())
        {
            if(iterator.next().getParameter().toKey().equals(value.getParameter().toKey()))
                iterator.remove();
        }
        loadWarnings();
        adapter.setWarnings(warnings);
        adapter.notifyDataSetChanged();
        buildLayout();
        setContentView(layout);
        // The ids of earlier edits on this screen stay in the result.
        setResult(RESULT_OK, new Intent().putExtra("NewWarningIdsExtra", newWarningIds));
    }
    
    private void initService() {
        // The store must be set before initAdapter, which reads warnings from it.
        service = WidgetDataStore.getInstance(this);
    }

    private void initAdapter() {
        loadWarnings();
        adapter = new WarningListAdapter(this, warnings);
    }

    /**
     * Creates a new view tree on each call, including a new list view that is registered again for
     * the context menu; callers must pass layout to setContentView afterwards.
     */
    private void buildLayout() {
        layout = new LinearLayout(this);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.blackbackgroundshape);

        //Add label
        LabeledRow labeledRow = new LabeledRow(this, getString(R.string.warnings), color);
        layout.addView(labeledRow);

        //If no warnings found
        final TextView emptyText = new TextView(this);
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText(R.string.no_warnings);

        //Or show warnings list
        listView = new ListView(this);
        final LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(listViewLayoutParams);
        listView.setDivider(getResources().getDrawable(R.drawable.rowseparator));
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 1.3 dp converted to pixels: on a density of 2 this gives 2.6, which the cast below
        // truncates to 2.
        final float dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, metrics);
        listView.setDividerHeight((int) dividerHeight);
        listView.setBackgroundResource(R.drawable.roundbordertable);
        // A transparent cache color hint keeps the list's rounded background from being covered by
        // a solid color while it scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new WarningItemClickListener(this));
        registerForContextMenu(listView);

        LinearLayout listLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.50f);
        listLayout.setLayoutParams(listLayoutParams);
        listLayout.setOrientation(LinearLayout.VERTICAL);

        // Emptiness is checked only here, so removing the last warning or adding the first one
        // needs another buildLayout to switch between the text and the list.
        if (adapter.getCount() == 0) {
            listLayout.addView(emptyText);
        } else {
            listLayout.addView(listView);
        }
        layout.addView(listLayout);

        layout.addView(createButtonBar());
    }

    private LinearLayout createButtonBar() {
        final BottomButtonBar bottomButtonBar = new BottomButtonBar(this, color, getString(R.string.close_button), getString(R.string.add_warning));
        // The listener treats button id 1 as add and any other id as close.
        bottomButtonBar.setListener(new WarningListDialogListener(this));
        return bottomButtonBar;
    }


    /**
     * Builds a new list instead of clearing the old one, so the adapter only sees it after
     * setWarnings; the order follows getAllWeather, then each point's values.
     */
    private void loadWarnings() {
        warnings = new ArrayList<ForecastValue>(0);
        for (GribPointWeather weatherData: service.getAllWeather()) {
            warnings.addAll(weatherData.getValues());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing; any OK result reloads and rebuilds, whatever the
        // request code.
        if (resultCode == RESULT_OK) {
            loadWarnings();
            adapter.setWarnings(warnings);
            adapter.notifyDataSetChanged();
            buildLayout();
            // Only an OK result with data adds an id; a missing LocationIdExtra adds 0.
            if (data != null) {
                final int locationId = data.getIntExtra("LocationIdExtra", 0);
                // Grows the array by one, e.g. [4, 7] with id 9 becomes [4, 7, 9]; the int id is
                // widened to long.
                final long newWarningIdsTemp[] = new long[newWarningIds.length+1];
                for (int i = 0; i < newWarningIds.length; i++) {
                    newWarningIdsTemp[i] = newWarningIds[i];
                }
                newWarningIdsTemp[newWarningIdsTemp.length-1] = locationId;
                newWarningIds = newWarningIdsTemp;
                final Intent intent = new Intent();
                intent.putExtra("NewWarningIdsExtra", newWarningIds);
                // Replaces the earlier result, so the caller receives the full id list gathered so
                // far.
                setResult(RESULT_OK, intent);
            }

            // Set even when data is null, because buildLayout above has already replaced layout.
            setContentView(layout);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent input = getIntent();
        if (input != null) {
            // Without an intent or this extra, color stays 0.
            color = input.getIntExtra("ColorExtra", 0);
        }

        // Order matters: the store must exist before initAdapter loads warnings, and the adapter
        // must exist before buildLayout attaches it.
        initService();

        resetNewWarningIds();
        initAdapter();
        buildLayout();

        // Leaving without any change reports the result as cancelled.
        setResult(RESULT_CANCELED);
        setContentView(layout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because the list view is the only view this activity registers for a
        // context menu.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final RemoveWarningListener removeWarningListener = new RemoveWarningListener(this, info);
        // No menu items are added; the long press goes straight to a confirm dialog whose listener
        // removes the row on choice 0.
        new RemoveConfirmDialog(this, getString(R.string.remove_warning_definition), removeWarningListener).getDialog().show();
    }


}
