/*
 * Applies results posted to it as messages, updating the activity's pager pages, web search
 * layout, autocomplete and options menu according to msg.what.
 */
package pl.norletra.kimwidget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;

class MainHandler extends Handler {
    final KimWidgetMainActivity activity;

    private Context context;

    public MainHandler(KimWidgetMainActivity activity, Context ctx) {
        this.activity = activity;
        this.context = ctx;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                int widgetID = msg.arg1;
                activity.pagerAdapter.refreshPageById(widgetID);
                activity.pagerAdapter.setPageProgress(widgetID, false);
                activity.invalidateOptionsMenu();
                break;
            case 11:
                int connectionWidgetID = msg.arg1;
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
                // An arg1 of -2 marks a failed web search rather than a widget page, so the search
                // spinner is hidden instead of a page's progress indicator.
                if (connectionWidgetID == -2)
                    activity.webSearchLayout.setProgressHidden(true);
                else {
                    activity.pagerAdapter.setPageProgress(connectionWidgetID, false);
                }
                break;
            case 12:
                // obj must hold a GribPointWeather array; it replaces the stored search results
                // before the autocomplete list is rebuilt from them.
                activity.searchResults = (GribPointWeather[]) (msg.obj);
                activity.webSearchLayout.setProgressHidden(true);
                activity.refreshAutoComplete();
        }
    }
}
