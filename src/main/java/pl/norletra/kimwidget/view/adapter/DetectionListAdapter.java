/*
 * Feeds an expandable list with one group per forecast entry of a single location and exactly one
 * child per group. Each group row shows the entry's time, its parameter name and its formatted
 * minimum value with the converted unit, and the child is a chart built from the same entry. A
 * chart is built only the first time its child is asked for, then kept in a cache keyed by group
 * position. For that reason the constructor sets up the unit settings, the entries and the cache
 * before the list asks for any view.
 */
package pl.norletra.kimwidget.view.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model.index.ThunderstormIndex;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.chart.ChartBuilder;

@SuppressLint("SimpleDateFormat")
public class DetectionListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ForecastEntry> detections;
    private UnitConverter settings;
    private LruCache<Integer, View> viewCache;
    private GribPointWeather location;

    public DetectionListAdapter(GribPointWeather location, Context context) {
        this.location = location;
        this.context = context;

        initSettings();
        loadDetections();
        initCache();
    }

    private void initCache() {
        // The memory class is in megabytes, so a memory class of 64 gives 67108864 here, and half
        // of that, 33554432, becomes the cache's maxSize. LruCache's default sizeOf counts each
        // entry as 1, so this number bounds how many views are kept.
        int cacheSizeInMB = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * cacheSizeInMB;

        viewCache = new LruCache<Integer, View>(cacheSize / 2);
    }

    private void loadDetections() {
        detections = location.getEntries();
    }

    private void initSettings() {
        settings = UnitConverter.getInstance(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // The cached chart is returned whatever convertView holds, so a group keeps the same chart
        // view, built against the parent passed on its first call.
        View result = viewCache.get(groupPosition);

        if (result == null) {
            ForecastEntry entry = detections.get(groupPosition);
            result = new ChartBuilder(context, parent, entry).build();
            viewCache.put(groupPosition, result);
        }

        return result;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return detections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.detection_list_group_layout, parent, false);
        }

        TextView timeTextView = (TextView) convertView.findViewById(R.id.detectionListGroupDate);
        TextView parameterNameTextView = (TextView) convertView.findViewById(R.id.detectionListGroupParameter);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.detectionListGroupValue);

        // A position past the end of the list leaves the row's texts unchanged, which on a
        // recycled row means the previous entry's values.
        if (groupPosition < detections.size()) {
            ForecastEntry entry = detections.get(groupPosition);
            Station station = entry.getParameter().getStation();
            // The pattern gives hour, minute and short weekday in the default locale, for example
            // "14:30 Mon".
            timeTextView.setText(new SimpleDateFormat("HH:mm EEE").format(entry.getTime()));
            String parameterName = entry.getParameter().toString();
            parameterNameTextView.setText(entry.getParameter() instanceof ThunderstormIndex ? context.getString(R.string.thunderstorm) : parameterName);
            // The unit label from convertUnit is handed to the formatter and also appended after a
            // space, so the row reads value then unit.
            valueTextView.setText(pl.norletra.kimwidget.util.UnitConverter.formatValueNoSign(entry.getMinimum(), station,
                    settings.convertUnit(station.description))
                    + " " + settings.convertUnit(station.description));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
