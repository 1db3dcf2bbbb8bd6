/*
 * Hosts the forecast pages for one home-screen widget and lets the user attach a location to it.
 * The widget id comes from the launching intent. If none is given, it falls back to the first
 * stored id, or shows a welcome dialog when no widget exists. A location arrives from the web
 * autocomplete, the coordinate input or the map screen (request 0). Each path goes through
 * saveAndRefresh, which stores the point and asks WeatherUpdater for data; results come back
 * through MainHandler. Settings (request 1) can reschedule refreshes or start warning updates and
 * cleanup. onCreate does not build the pager or tabs, so pagerAdapter can be null, and several
 * methods check for that. onStop pushes stored weather into every medium and large widget and
 * saves all data.
 */
package pl.norletra.kimwidget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TableRow;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Toast;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.achartengine.GraphicalView;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.StringGroups;
import pl.norletra.kimwidget.service.BillingManager;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.WidgetIds;
import pl.norletra.kimwidget.service.chart.WidgetViewFactory;
import pl.norletra.kimwidget.service.provider.GeolocationSettings;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderLarge;
import pl.norletra.kimwidget.service.provider.KimWidgetProviderMedium;
import pl.norletra.kimwidget.service.provider.AlarmScheduler;
import pl.norletra.kimwidget.service.request.AutoCompleteService;
import pl.norletra.kimwidget.service.request.WeatherUpdater;
import pl.norletra.kimwidget.service.traffic.TrafficTracker;
import pl.norletra.kimwidget.service.warnings.WarningCleanupTask;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;
import pl.norletra.kimwidget.util.CrashLogger;
import pl.norletra.kimwidget.util.SignatureChecker;
import pl.norletra.kimwidget.view.dialog.ConfirmDialogBuilder;
import pl.norletra.kimwidget.view.dialog.ParameterDialogBuilder;
import pl.norletra.kimwidget.view.dialog.RemoveConfirmDialog;
import pl.norletra.kimwidget.view.pager.PageListener;
import pl.norletra.kimwidget.view.pager.SingleFragmentPagerAdapter;
import pl.norletra.kimwidget.view.pager.WidgetPagerAdapter;
import pl.norletra.kimwidget.view.settings.KimPreferenceActivity;
import pl.norletra.kimwidget.view.widget.CustomViewPager;
import pl.norletra.kimwidget.view.widget.inputview.AutoCompleteListener;
import pl.norletra.kimwidget.view.widget.inputview.CoordinateInputLayout;
import pl.norletra.kimwidget.view.widget.inputview.CoordinatePointListener;
import pl.norletra.kimwidget.view.widget.inputview.WebAutoCompleteLayout;

/**
 * The activity itself receives page-step, coordinate-point and autocomplete callbacks from its
 * pager and input views.
 */
@SuppressLint("HandlerLeak")
public class KimWidgetMainActivity extends SherlockFragmentActivity implements
		PageListener, CoordinatePointListener, AutoCompleteListener {

	// =================================================
	//
	// widget fields
	//
	// =================================================

	CustomViewPager pager;
	/**
	 * Stays null until initAdapters runs.
	 */
	WidgetPagerAdapter pagerAdapter;
	/**
	 * Created only for pro users, so it is null otherwise.
	 */
	SingleFragmentPagerAdapter tabAdapter;
	/**
	 * The widget whose pages and data this screen edits; it can remain INVALID_APPWIDGET_ID when
	 * no widget exists.
	 */
	int widgetId;
	private WidgetIds widgetPrefs;
	/**
	 * Shared by dataLoader and weatherUpdater, which both report back through it.
	 */
	private volatile Handler handler;
	/**
	 * Holds the current suggestions; a picked suggestion's position indexes into this array.
	 */
	GribPointWeather[] searchResults;
	private AutoCompleteService dataLoader;
	WeatherUpdater weatherUpdater;
	WebAutoCompleteLayout webSearchLayout;
	WidgetDataStore widgetStorage;
	private CoordinateInputLayout coordinateLayout;
	private BillingManager premiumManager;
	/**
	 * Read from the launching intent's ExtraOpenWarningTab flag.
	 */
	boolean openWarningTab;
	/**
	 * Null until onCreateOptionsMenu runs; onPageSelected checks for this.
	 */
	private Menu optionsMenu;

	// =================================================
	//
	// private methods
	//
	// =================================================

	private void showEmptyWidget(AppWidgetManager appWidgetManager,
			int appWidgetId) {
		// The stored weather is deleted first, then the widget shows its empty text. Tapping the
		// widget reopens this activity for that widget.
		widgetStorage.deleteWeather(appWidgetId);
		Intent activityIntent = new Intent(KimWidgetMainActivity.this,
				KimWidgetMainActivity.class);
		activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// Using the widget id as the request code keeps each widget's PendingIntent distinct
		// instead of sharing one.
		PendingIntent pendingActivity = PendingIntent.getActivity(this,
				appWidgetId, activityIntent, 0);
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.widget_base_layout);
		views.setViewVisibility(R.id.fragmentEmptyText, View.VISIBLE);
		views.setViewVisibility(R.id.fragmentEmptyCheckingLocationLayout,
				View.GONE);
		views.setOnClickPendingIntent(R.id.emptyLayout, pendingActivity);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private void updateWidgets(final ComponentName widgetProvider,
			final int columnCount) {
		// Every instance of the given provider is redrawn from stored data. Unset entries are
		// skipped, and an entry with no parameters is cleared and shown empty.
		int[] appWidgetIds = AppWidgetManager.getInstance(this)
				.getAppWidgetIds(widgetProvider);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		for (int appWidgetId : appWidgetIds) {
			GribPointWeather weather = widgetStorage
					.getWeatherData(appWidgetId);
			if (!weather.isUnset()) {
				if (weather.getParameterList().size() == 0) {
					showEmptyWidget(manager, appWidgetId);
				} else {
					WidgetViewFactory factory = new WidgetViewFactory(this,
							appWidgetId);
					// The column count is 2 for medium widgets and 3 for large ones.
					RemoteViews remote = factory.buildViews(weather,
							columnCount);
					Intent intent = new Intent(KimWidgetMainActivity.this,
							KimWidgetMainActivity.class);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							this, appWidgetId, intent, 0);
					remote.setOnClickPendingIntent(R.id.layoutFullScreen,
							pendingIntent);
					manager.updateAppWidget(appWidgetId, remote);

				}

			}
		}
	}

	/**
	 * Walks the view tree depth-first, detaching background drawable callbacks and emptying
	 * containers.
	 */
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw on removeAllViews, so those are left with their
			// children.
			if (view instanceof AdapterView
					|| view instanceof android.widget.AdapterView) {
			} else
				((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * The action is stored through setCount and the state through setWidgetId. The weather is
	 * saved before the page shows progress and an update is requested.
	 */
	private void saveAndRefresh(GribPointWeather weather, int action) {
		weather.setCount(action);
		weather.setState(widgetId);
		weather.setVisible(false);
		widgetStorage.saveWeather(weather, widgetId);
		pagerAdapter.setPageProgress(widgetId, true);
		weatherUpdater.requestWeatherUpdate(widgetId);
	}

	private void initService() {
		// Must run before onCreate's widget-id check, which reads widgetPrefs.
		widgetPrefs = new WidgetIds(this);
	}

	void addParameterKey(String key) {
		StringGroups currentGroups = widgetStorage.loadParameters(widgetId);
		// Example: on a type "2" page the key goes only to group "2"; on any other page it goes
		// to both "0" and "1".
		if (pagerAdapter.getActiveType().equals("2")) {
			currentGroups.addToGroup("2", key);
		} else {
			currentGroups.addToGroup("0", key);
			currentGroups.addToGroup("1", key);
		}
		widgetStorage.saveParameters(currentGroups, widgetId);
	}

	void setVersionCheckVisible(boolean visible) {
		findViewById(R.id.versionCheckLayout).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only its close button, handled by
	 * MainFinishListener, ends it. onCreate keeps initialising after it is shown.
	 */
	private void showWelcomeDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.init_widget_layout, null, false);
		ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(this,
				getString(R.string.welcome), -13388315, R.drawable.icon,
				getString(R.string.close_button), "", view);
		dialogBuilder.setListener(new MainFinishListener(this));
		AlertDialog initWidgetDialog = dialogBuilder.buildDialog();
		initWidgetDialog.setCancelable(false);
		initWidgetDialog.setCanceledOnTouchOutside(false);
		initWidgetDialog.show();
		Log.e("WidgetFragmentActivity", "Incorrect widget id - closing");
	}

	void removeParameterKey(String key) {
		StringGroups currentGroups = widgetStorage.loadParameters(widgetId);
		// The key is removed from the group of the currently active page type only.
		currentGroups.removeFromGroup(pagerAdapter.getActiveType(),
				key);
		widgetStorage.saveParameters(currentGroups, widgetId);
	}

	void setupTabs(boolean showWarning) {
		addTabs(showWarning);

	}

	private void initProvider() {
		// The tracker is constructed but no reference to it is kept.
		new TrafficTracker(this);
	}

	/**
	 * The parameter shadows the field of the same name.
	 */
	private void addTabs(boolean openWarningTab) {
		// Day tab
		Tab dayTab = getSupportActionBar().newTab();
		dayTab.setIcon(R.drawable.custom_day);
		dayTab.setTabListener(new DayTabListener(this));
		// Week tab
		Tab weekTab = getSupportActionBar().newTab();
		weekTab.setIcon(R.drawable.custom_week);
		weekTab.setTabListener(new WeekTabListener(this));
		// Chart tab
		Tab chartTab = getSupportActionBar().newTab();
		chartTab.setIcon(R.drawable.custom_chart);
		chartTab.setTabListener(new ChartTabListener(this));
		// Warning tab
		Tab warningTab = getSupportActionBar().newTab();
		warningTab.setIcon(R.drawable.custom_warning);
		warningTab.setTabListener(new WarningTabListener(this));
		// Lightning tab
		Tab lightningTab = getSupportActionBar().newTab();
		lightningTab.setIcon(R.drawable.arrow);
		lightningTab.setTabListener(new LightningTabListener(this));
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().addTab(dayTab);
		getSupportActionBar().addTab(weekTab);
		// Tab order is Day, Week, Chart (pro only), Warning, Lightning (pro only). Navigation mode
		// is set before any tab is added.
		if (premiumManager.isPro()) {
			getSupportActionBar().addTab(chartTab);
		}
		getSupportActionBar().addTab(warningTab);
		if (premiumManager.isPro()) {
			getSupportActionBar().addTab(lightningTab);
		}
		// Selecting the warning tab happens after every tab has been added.
		if (openWarningTab)
			getSupportActionBar().selectTab(warningTab);
	}

	private void initPremium() {
		premiumManager = BillingManager.getInstance(this);
		premiumManager.setCallback(new MainUpgradeListener(this));
		// The listener is set before reportState so the reported state reaches MainUpgradeListener.
		premiumManager.reportState();
	}

	/**
	 * finish() only schedules closing, so onCreate still runs the steps after this call.
	 */
	private void checkSecurity() {
		SignatureChecker checkSignature = new SignatureChecker(this);
		if (!checkSignature.isValidSignature()) {
			Toast.makeText(this, R.string.security_message, Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	private void initNotifications() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		WarningNotifier.cancelNotification(manager);
	}

	private void installCrashHandler() {
		// The handler applies to every thread in the process, so it is installed early in onCreate
		// to cover the later setup steps.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));
	}

	private void initStorage() {
		widgetStorage = WidgetDataStore.getInstance(this);
	}
	private void initHandlers() {
		// An empty array makes the bounds check in onSuggestionPicked reject picks before any
		// search has run.
		searchResults = new GribPointWeather[0];
		// The handler is created before dataLoader and weatherUpdater, which both need it.
		handler = new MainHandler(this, this);
		dataLoader = new AutoCompleteService(handler);
		weatherUpdater = new WeatherUpdater(handler, this);
	}


	final void initAdapters() {
		// Pages are built from the stored widget ids passed to getIds(false).
		pagerAdapter = new WidgetPagerAdapter(getSupportFragmentManager(),
				widgetPrefs.getIds(false));
		if (premiumManager.isPro()) {
			tabAdapter = new SingleFragmentPagerAdapter(
					getSupportFragmentManager());
		}
	}

	final void initPager() {
		pager = (CustomViewPager) findViewById(R.id.pager);
		// Up to five pages on each side stay alive while off screen.
		pager.setOffscreenPageLimit(5);
		pager.setPagingEnabled(true);
		pager.setAdapter(pagerAdapter); 
		// Opens on the page that belongs to widgetId.
		pager.setCurrentItem(pagerAdapter.indexOfPageId(widgetId));
		pager.setOnPageChangeListener(new MainPageChangeListener(this));
	}

	private void hideTitle() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);

	}

	private void initInputViews() {
		webSearchLayout = (WebAutoCompleteLayout) findViewById(R.id.webAutoCompleteLayout);
		webSearchLayout.setAutoCompleteListener(this);
		coordinateLayout = (CoordinateInputLayout) findViewById(R.id.coordinateInputLayout);
		coordinateLayout.setListener(this);
	}

	private void checkSaveResult() {
		// saveAll reports failure through its return value, and a failure produces a long toast.
		if (!widgetStorage.saveAll()) {
			Toast.makeText(this, R.string.saving_failure, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The updater is stopped first, then adapters release their views before the whole content
	 * tree is stripped.
	 */
	private void releaseResources() {
		if (weatherUpdater != null) {
			weatherUpdater.stop();
		}
		if (pagerAdapter != null) {
			pagerAdapter.releaseViews();
		}
		if (tabAdapter != null) {
			tabAdapter.refreshFragment();
		}
		recycleViews(findViewById(android.R.id.content));
		System.gc();
	}

	private void refreshProviders() {
		// A repeating refresh is kept only while at least one widget exists; otherwise it is
		// cancelled.
		if (widgetPrefs.hasWidgets()) {
			AlarmScheduler.scheduleRefresh(this);
		} else {
			AlarmScheduler.cancelRefresh(this);
		}
	}

	private void updateMediumWidgets() {
		updateWidgets(new ComponentName(this, KimWidgetProviderMedium.class), 2);
	}

	private void updateLargeWidgets() {
		updateWidgets(new ComponentName(this, KimWidgetProviderLarge.class), 3);
	}

	final void refreshAutoComplete() {
		webSearchLayout.autoCompleteView.clearSuggestions();
		// Items are added in searchResults order. A picked suggestion's position is used as an
		// index into that same array.
		for (GribPointWeather place : searchResults) {
			webSearchLayout.autoCompleteView.addSuggestion(place
					.getDescription().trim());
		}
		webSearchLayout.autoCompleteView.refreshSuggestions();
	}

	final void refreshCurrentWidget() {
		pagerAdapter.setPageProgress(widgetId, true);
		weatherUpdater.requestWeatherUpdate(widgetId);
	}

	// =================================================
	//
	// listener callbacks
	//
	// =================================================
	@Override
	public void onReload() {
		GeolocationSettings geolocation = new GeolocationSettings(this);
		// With geolocation on, the current widget's position is looked up first and
		// MainProviderListener handles the result; otherwise the stored point is simply refreshed.
		if (geolocation.isGeolocationEnabled()) {
			geolocation.setListener(new MainProviderListener(
					KimWidgetMainActivity.this));
			geolocation.start(new int[] { widgetId }, false);
		} else {
			refreshCurrentWidget();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// A page position is mapped to a menu action, as if that item had been chosen. Example:
		// position 2 triggers menu_add. Position 0 and positions above 3 do nothing.
		if (optionsMenu != null) {
			MenuItem menuItem = null;
			switch (position) {
			case 0:
				break;
			case 1:
				menuItem = optionsMenu.findItem(R.id.menu_search);
				break;
			case 2:
				menuItem = optionsMenu.findItem(R.id.menu_add);
				break;
			case 3:
				menuItem = optionsMenu.findItem(R.id.menu_settings);
				break;
			}
			if (menuItem != null) {
				optionsMenu.performIdentifierAction(menuItem.getItemId(), 0);
			}
		}

	}

	@Override
	public void onSuggestionPicked(int position, int action) {
		// Any pending search is cancelled so late results cannot replace the array being indexed.
		dataLoader.cancel();
		// A position outside the current searchResults array is ignored.
		if (position < searchResults.length) {
			saveAndRefresh(searchResults[position], action);
		}
		
	}

	@Override
	public void onTextEntered(String text) {
		// Each keystroke cancels the previous search before starting a new one.
		dataLoader.cancel();
		dataLoader.search(text);
	}

	@Override
	public void onPointAdded(String name, float latitude, float longitude, int action) {
		// The typed name serves as both arguments of the new point.
		saveAndRefresh(new GribPointWeather(name, name, latitude,
				longitude), action);
	}

	@Override
	public void onPageStepped(boolean prev) {
		// ViewPager clamps an out-of-range index, so stepping past either end stays on the edge
		// page.
		int currPage = pager.getCurrentItem();
		if (prev) {
			// Stepping back moves to the previous index. Example: from page 3 to page 2.
			pager.setCurrentItem(--currPage);
		} else {
			pager.setCurrentItem(++currPage);
		}
	}

	// =================================================
	//
	// Activity
	//
	// =================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 comes from KimMapActivity, request 1 from KimPreferenceActivity.
		switch (requestCode) {
		case 0:
			// On OK the break leads to super; any other result returns without calling super.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String address = data.getStringExtra("LocationName");
					// Missing coordinates default to 0 and are narrowed to float below.
					double latitude = data.getDoubleExtra("Lat", 0);
					double longitude = data.getDoubleExtra("Long", 0);
					// The chosen profile becomes the action stored by saveAndRefresh; it defaults
					// to 0.
					int action = data.getIntExtra("ProfileType", 0);
					saveAndRefresh(new GribPointWeather(address, address,
							(float) latitude, (float) longitude), action);
				}
				break;
			}
			return;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (data.getBooleanExtra("RefreshChangedAction", false)) {
						AlarmScheduler.scheduleRefresh(this);
					}
					// Each new warning id starts its own update task after being cast to int.
					long[] currentIds = data
							.getLongArrayExtra("NewWarningIdsExtra");
					if (currentIds != null) {
						for (int i = 0; i < currentIds.length; i++) {
							weatherUpdater.startUpdateTask((int) currentIds[i]);
						}
					}
					boolean[] refreshAccepted = data
							.getBooleanArrayExtra("RefreshWarningAction");
					// When a cleanup runs, the break skips the page refresh below.
					if (refreshAccepted != null) {
						new WarningCleanupTask(this, refreshAccepted,
								new MainRefreshListener(
										KimWidgetMainActivity.this),widgetPrefs.getIds(false)).execute();
						break;
					}
				}
				// Also reached when data is null, provided the result was OK.
				if (pagerAdapter != null) {
					pagerAdapter.refreshPages();
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Short-circuit: the coordinate input is only checked if the web search was not shown.
		// Example: with both open, the first back press closes only the web search.
		if (webSearchLayout.hideIfShown() || coordinateLayout.hideIfShown()) {
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both adapters may be null and are checked.
		if (pagerAdapter != null) {
			pagerAdapter.refreshPages();
		}
		if (tabAdapter != null) {
			tabAdapter.selectPage(widgetId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_activity_2);
		// Defaults to INVALID_APPWIDGET_ID when the intent has no widget id.
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		openWarningTab = getIntent().getBooleanExtra(
				"ExtraOpenWarningTab", false);
		// The crash handler is installed first and widgetPrefs next, since the id check below
		// reads widgetPrefs.
		installCrashHandler();
		initService();
		// With no widgets, the welcome dialog is shown and widgetId stays invalid; otherwise the
		// first stored id is used.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			if (!widgetPrefs.hasWidgets()) {
				showWelcomeDialog();
			} else {
				widgetId = widgetPrefs.getFirstId();
			}
		}
		hideTitle();
		initStorage();
		checkSecurity();
		initPremium();
		initHandlers();
		initInputViews();
		initProvider();
		initNotifications();
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// For pro users, a long press on a table row or a chart opens a confirm dialog instead of
		// filling the context menu.
		if (premiumManager.isPro()) {			
			if (view instanceof TableRow) {
				TableRow row = (TableRow) view;
				RowRemoveListener listener = new RowRemoveListener(
						KimWidgetMainActivity.this, row);
				new RemoveConfirmDialog(KimWidgetMainActivity.this,
						getString(R.string.remove_table_row), listener)
						.getDialog().show();
			}
			if (view instanceof GraphicalView) {
				GraphicalView graph = (GraphicalView) view;
				ChartRemoveListener listener = new ChartRemoveListener(KimWidgetMainActivity.this, graph);
				new RemoveConfirmDialog(KimWidgetMainActivity.this,
						getString(R.string.remove_chart), listener)
				.getDialog().show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.kim_activity_options, menu);
		// Kept so that onPageSelected can trigger menu actions.
		optionsMenu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		// Resources are released while the views still exist, before super tears the activity
		// down.
		releaseResources();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog addParameterDialog;
		// Only the settings item returns true; the other handled items fall through to return
		// false.
		switch (item.getItemId()) {
		case R.id.menu_add:
			ParameterDialogBuilder builder = new ParameterDialogBuilder(this,
					getLayoutInflater());
			builder.setListener(new ParameterSaveListener(KimWidgetMainActivity.this));
			addParameterDialog = builder.createDialog();
			addParameterDialog.show();
			break;
		case R.id.menu_search:
			// The search item only closes whichever input panels are open.
			if (webSearchLayout.isShown()) {
				webSearchLayout.hide();
			}
			if (coordinateLayout.isShown()) {
				coordinateLayout.hide();
			}
			break;
		case R.id.menu_searchLocationItem:
			if (webSearchLayout.isShown()) {
				webSearchLayout.hide();
			} else {
				webSearchLayout.show();
			}
			break;
		case R.id.menu_googleMapItem:
			Intent intent = new Intent(KimWidgetMainActivity.this,
					KimMapActivity.class);
			// Request code 0 matches the map branch in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_coordiantesItem:
			if (coordinateLayout.isShown()) {
				coordinateLayout.hide();
			} else {
				coordinateLayout.show();
			}
			break;
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(KimWidgetMainActivity.this,
					KimPreferenceActivity.class);
			// Request code 1 matches the settings branch in onActivityResult.
			startActivityForResult(settingsIntent, 1);
			return true;
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem addMenuItem = menu.findItem(R.id.menu_add);
		// Without a pager the whole group of the add item is hidden. Non-pro users never see the
		// add item. Pro users see it unless the stored weather is unset, the active page type is
		// "3", or the pager uses the single-fragment adapter.
		if (pagerAdapter == null) {
			menu.setGroupVisible(addMenuItem.getGroupId(), false);
			return super.onPrepareOptionsMenu(menu);
		} else if (!premiumManager.isPro()) {
			addMenuItem.setVisible(false);
			return super.onPrepareOptionsMenu(menu);
		} else {
			addMenuItem.setVisible(true);
			GribPointWeather current = widgetStorage.getWeatherData(widgetId);
			if (current.isUnset()) {
				addMenuItem.setVisible(false);
			}
			if (pagerAdapter.getActiveType().equals("3")
					|| (pager.getAdapter() instanceof SingleFragmentPagerAdapter)) {
				addMenuItem.setVisible(false);
			}
			return super.onPrepareOptionsMenu(menu);
		}

	}

	@Override
	protected void onStop() {
		// Refresh scheduling runs first, then large (3 columns) and medium (2 columns) widgets are
		// redrawn, and finally all data is saved.
		refreshProviders();
		updateLargeWidgets();
		updateMediumWidgets();
		checkSaveResult();
		super.onStop();
	}
}
