/*
 * Takes a snapshot, at construction, of the ids of all placed large and medium widgets and answers
 * questions about that snapshot. Widgets added or removed later are not seen until a new instance
 * is made.
 */
package pl.norletra.kimwidget.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import org.holoeverywhere.util.ArrayUtils;

import pl.norletra.kimwidget.service.provider.KimWidgetProviderLarge;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;

public class WidgetIds {
	
	private Context context;
	
	/**AppwidgetIds for large widget.*/
	private int[] largeIds;
	
	private int[] mediumIds;
	
	
	/**Aggregated intIds value for all registered Appwidgets.*/
	private int[] allIds;

	public WidgetIds(Context ctx){
		context = ctx;
		loadIds();
	}
	
	private void loadIds(){
		ComponentName compLarge = new ComponentName(context, KimWidgetProviderLarge.class);
		ComponentName compMedium = new ComponentName(context, KimWidgetProviderMedium.class);
		largeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(compLarge);
		mediumIds = AppWidgetManager.getInstance(context).getAppWidgetIds(compMedium);
		allIds = new int[largeIds.length + mediumIds.length];
		System.arraycopy(largeIds, 0, allIds, 0, largeIds.length);
		// The combined array lists large ids first, then medium ids; for example, large 3 with
		// medium 7 and 9 gives 3, 7, 9.
		System.arraycopy(mediumIds, 0, allIds, largeIds.length, mediumIds.length);
	}
	
	/**
	 * Method returns boolean value, determining if user has placed any widget
	 * on home screen.
	 * 
	 * @return true if user has any widget of this app on home screen
	 */
	public boolean hasWidgets() {
		return allIds.length != 0;
	}

	public boolean isMediumWidget(int appWidgetId) {
		return ArrayUtils.contains(mediumIds, appWidgetId);
	}

	public int[] getIds(boolean containsDummy) {
		if (allIds.length == 0 && containsDummy) {
		// With no widgets and containsDummy true, a one-element array holding -10 is returned
		// instead of an empty one; otherwise the internal array itself comes back, so callers must
		// not modify it.
		return new int[] {
				-10};
		}
		return allIds;
	}

	public int getFirstId() {
		// Returns 0 when no widget is placed.
		return allIds.length > 0 ? allIds[0] : 0;
	}


}
