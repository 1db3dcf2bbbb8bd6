/*
 * Holds the state shared by forecast views: the context, forecast, unit converter, a shared data
 * store and a root layout inflated at construction. The constructor stores its arguments, then
 * inflates the root layout and fetches the store, so every protected field is set before a
 * subclass constructor body runs. removeRow is a static helper that deletes a table row together
 * with the view just before it.
 */
package pl.norletra.kimwidget.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;

import java.text.SimpleDateFormat;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.service.WidgetDataStore;

@SuppressLint("SimpleDateFormat")
public abstract class BaseFragment {
    protected Context context;

    protected GribPointWeather forecast;
    protected WidgetDataStore dataService;
    /**
     * Shared by every instance and subclass; the pattern gives the day number and the full month
     * name.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMMM");
    protected UnitConverter units;
    protected LayoutInflater inflater;
    protected FrameLayout rootLayout;

    public BaseFragment(Context context, GribPointWeather forecast, UnitConverter units) {
        this.context = context;
        this.forecast = forecast;
        this.units = units;
        // Runs inside the super constructor, before subclass constructors assign their own fields
        // such as refreshListener.
        inflateLayout();
        initService();
    }

    /**
     * Returns the child just before row in viewGroup. It returns null when row is absent or is
     * child 0, because getChildAt(-1) yields null.
     */
    private static View findPreviousSibling(TableRow row, ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        View previousSibling = null;
        for (int i = 0; i < count; i++) {
            if (viewGroup.getChildAt(i).equals(row)) {
                previousSibling = viewGroup.getChildAt(i - 1);
                break;
            }
        }
        return previousSibling;
    }

    private void initService() {
        dataService = WidgetDataStore.getInstance(this.context);
    }

    /**
     * Returns false without changes when the tag is null or "NotRemovable", or when the row has no
     * parent. Otherwise the preceding sibling is looked up before the row is removed, because
     * removal shifts later indices; e.g. a row at index 3 removes children 3 and 2.
     */
    public static boolean removeRow(TableRow row){
        if(row.getTag()!=null && !((String)row.getTag()).equals("NotRemovable")) {
            ViewGroup viewGroup = (ViewGroup) row.getParent();
            if(viewGroup == null) {
                return false;
            }
            View previousSibling = findPreviousSibling(row, viewGroup);
            viewGroup.removeView(row);
            if (previousSibling != null) {
                viewGroup.removeView(previousSibling);
            }
            return true;
        } else {
            return false;
        }
    }

    private void inflateLayout() {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the cast relies on the layout's root element being a
        // FrameLayout.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_layout, null);
    }
}
