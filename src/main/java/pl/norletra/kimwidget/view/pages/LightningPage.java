/*
 * Fragment hosting the lightning map for one location id. onCreate loads the data store, reads the
 * id from saved state or arguments and creates one LightningsWidget controller. onCreateView
 * inflates an empty FrameLayout and runs any pending refresh. refresh reads the location's
 * weather, swaps the content view and resumes the controller. released blocks refresh from
 * onDestroyView until the next view creation.
 */
package pl.norletra.kimwidget.view.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.lightings.LightningsWidget;

/**
 * Shows the lightning view for one stored location. The content is rebuilt on each refresh until
 * the container is released.
 */
public class LightningPage extends SherlockFragment {

	/**
	 * Root FrameLayout from fragment_base_layout and the parent contentView is added to; null
	 * after releaseContainer.
	 */
	protected FrameLayout container;

	/**
	 * Singleton store looked up in onCreate; refresh reads weather for locationId from it.
	 */
	protected WidgetDataStore dataStore;

	/**
	 * Key into dataStore, written via arguments, setLocationId, onCreate and onViewStateRestored.
	 */
	protected int locationId;

	/**
	 * Child currently in container: either the controller's view or a plain placeholder.
	 * removeContent detaches and clears it.
	 */
	private View contentView;

	/**
	 * True from releaseContainer until the next onCreate or onCreateView; refresh does nothing
	 * while it is set.
	 */
	private boolean released;
	
	/**
	 * Set by markForShow and consumed by onCreateView, which refreshes once and clears it.
	 */
	private boolean showPending;
	
	/**
	 * Created once in onCreate and reused for every content view; createWidget returns its view.
	 */
	private LightningsWidget lightingController;

	/**
	 * Builds dedicated instance of LightningPage.
	 * 
	 * @param widgetId
	 *            identifier of widget that this fragment is displayed on.
	 */
	public static LightningPage newInstance(int widgetId) {
		LightningPage fragment = new LightningPage();
		final Bundle args = new Bundle();
		// Stored under "locationId", the key readLocation reads in onCreate.
		args.putInt("locationId", widgetId);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean viewStateSaved;

	/**
	 * Activity kept from onAttach. It is the last resort of resolveContext and the context given
	 * to LightningsWidget.
	 */
	private Context fallbackContext;

	@Override
	public void onAttach(Activity activity) {
		// maintain reference to context for further use in this instance of fragment.
		fallbackContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data store is loaded first. resolveContext falls back to the context kept in
		// onAttach, which runs before onCreate.
		loadLocationSource();
		// Saved state wins over arguments, which carry the id of newInstance or setLocationId.
		if (savedInstanceState != null) {
			readLocation(savedInstanceState);
		} else if (getArguments() != null) {
			readLocation(getArguments());
		}
		// The controller is created once and kept across view recreation.
		if(lightingController == null){
			// Uses the activity from onAttach; the fragment manager comes from the Sherlock
			// activity.
			lightingController = new LightningsWidget(fallbackContext, getSherlockActivity().getSupportFragmentManager()); 
		}
		// released is reset here and when onCreateView inflates a new container.
		released = false;
	}

	private void readLocation(Bundle bundle) {
		locationId = bundle.getInt("locationId");
	}
	
	private void inflateContainer(LayoutInflater inflater, ViewGroup container) {
		this.container = (FrameLayout) inflater.inflate(R.layout.fragment_base_layout, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces container on each view creation; the previous one was released in
		// onDestroyView.
		inflateContainer(inflater, container);
		released = false;
		// A refresh asked for through markForShow before the view existed runs now that the
		// container exists.
		if(showPending){
			refresh();
			showPending = false;
		}
		return this.container;
	}

	/**
	 * Detaches background drawable callbacks through the whole tree, then empties each group
	 * bottom-up. Adapter views are skipped because AdapterView throws
	 * UnsupportedOperationException on removeAllViews.
	 */
	private void releaseViews(View view) {

		if (view == null) {
			return;
		}
		// Unbind background drawable recursively trough view held
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// check if it's a group view
		if (!(view instanceof ViewGroup)) {
			return;
		}
		// The child count is taken once before recursing. Recursion only empties the children's
		// own subtrees, so the indexes stay valid.
		final int groupCount = ((ViewGroup) view).getChildCount();
		// release views recursively
		for (int i = 0; i < groupCount; i++) {
			releaseViews(((ViewGroup) view).getChildAt(i));
		}
		// if it's an adapter view (like listview), don't manipulate directly its children - just remove all views at
		// the end.
		if (!(view instanceof AdapterView<?>)) {
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Unset weather gets an empty placeholder instead of the lightning view. The container must
	 * not be null here.
	 */
	private void showWidget(GribPointWeather weather) {
		if (weather.isUnset()) {
			contentView = createPlaceholder();
		} else {
			contentView = createWidget(resolveContext(), weather);
		}
		container.addView(contentView);
	}

	private void loadLocationSource() {
		dataStore = WidgetDataStore.getInstance(resolveContext());
	}

	@Override
	public void onDestroyView() {
		// Views are unbound and the fragment is marked released before the superclass tears the
		// view down, so later refresh calls do nothing.
		releaseContainer();
		super.onDestroyView();
		if(lightingController != null){
			// Disabled after super.onDestroyView; the controller object itself is kept for the
			// next onCreateView.
			lightingController.disable();
		}
	}

	private void removeContent() {
		if (contentView != null) {
			// releaseViews may already have emptied the container, so the actual parent is looked
			// up and may be null.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			contentView = null;
		}
	}

	/**
	 * Centers the lightning controller on the weather point. If the controller has no view yet, a
	 * placeholder is returned.
	 */
	protected View createWidget(Context resolveContext, GribPointWeather weather) {

		// Selection is applied before getView, every time the content is rebuilt.
		lightingController.setSelected(new LatLng(weather.latitude, weather.longitude));
		View createLightningView = lightingController.getView();
		if(createLightningView == null){
			return createPlaceholder();
		}
		return createLightningView;
	}

	/**
	 * Does nothing without a data store or after release. It replaces the content, then calls
	 * onResume so the controller resumes with the new view.
	 */
	public void refresh() {
		if (dataStore != null && !released) {
			GribPointWeather weather = dataStore.getWeatherData(locationId);
			removeContent();
			showWidget(weather);
			onResume();
		}
	}

	/**
	 * Tries the Sherlock activity, then the plain activity, then the context kept in onAttach, so
	 * a context is returned even while detached.
	 */
	protected Context resolveContext() {
		Context context = getSherlockActivity();
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = fallbackContext;
		}
		return context;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
		// onCreate reads the id from the arguments, which may come after this call.
		if (getArguments() != null) {
			getArguments().putInt("locationId", locationId);
		}
	}

	protected View createPlaceholder() {
		// A bare View used whenever no lightning view is available.
		return new View(resolveContext());
	}

	/**
	 * After this, showWidget cannot run until onCreateView inflates a new container and resets
	 * released.
	 */
	public void releaseContainer() {
		released = true;
		if (container != null) {
			// Emptying the tree leaves contentView without a parent, so a later removeContent
			// finds nothing to detach.
			releaseViews(container);
		}
		container = null;
	}

	/**
	 * The controller reference is kept, so later onPause and onResume calls still reach it.
	 */
	public void suspendWidget() {
		if(lightingController != null){
			// Unlike onDestroyView, which calls disable, this calls the controller's onDestroy.
			lightingController.onDestroy();
		}
	}
	
	public void markForShow(){
		// Takes effect only if called before onCreateView, which refreshes and clears the flag.
		showPending = true;
	}

	@Override
	public void onPause() {
		if(lightingController != null){
			// Forwarded before the superclass call; the controller is null only before onCreate.
			lightingController.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(lightingController != null){
			// Also reached from refresh, so the controller may receive onResume while already
			// resumed.
			lightingController.onResume();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		viewStateSaved = true;
		// Read back by onCreate through readLocation and again by onViewStateRestored.
		outState.putInt("locationId", locationId);
		// Constant entry that is never read back in this class; it keeps the saved bundle
		// non-empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		outState.putBoolean("SAVE_RESTORE_VIEW_KEY", viewStateSaved);
		super.onSaveInstanceState(outState);
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the location id here as well as in onCreate.
			viewStateSaved = savedInstanceState.getBoolean("SAVE_RESTORE_VIEW_KEY");
			locationId = savedInstanceState.getInt("locationId");
		}
	}

}
