/*
 * Builds one weather page as a fragment: a shared frame with a header, pager arrows, a progress
 * overlay and a content area that subclasses fill through createContentView. Page index, page
 * count, widget id and the progress flag arrive as arguments or saved state in onCreate.
 * onCreateView then inflates the frame and fills it from WidgetDataStore. The built content view
 * is cached and reused until clearContent or a forced refresh drops it. Arrow clicks and clicks on
 * the empty view go to the hosting activity through PageListener.
 */
package pl.norletra.kimwidget.view.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.service.WidgetDataStore;
import pl.norletra.kimwidget.service.provider.GeolocationSettings;

@SuppressLint("SimpleDateFormat")
public abstract class BasePageFragment extends SherlockFragment {
	
	/**
	 * Set in onCreate; while it is null, refreshContent does nothing.
	 */
	private WidgetDataStore pageSource;
	protected int widgetId;
	private int currentPage;
	private int pagesLength;
	private boolean showProgress;
	private FrameLayout rootView;
	private LinearLayout contentHolder;
	private LinearLayout progressLayout;
	private RelativeLayout emptyLayout;
	private ImageView arrowLeft;
	private ImageView arrowRight;
	/**
	 * Cached page body; null means the next refreshContent builds a new one.
	 */
	private View contentView;
	/**
	 * Activity saved in onAttach, used by getActivityContext when no activity is returned.
	 */
	private Context context;
	public PageListener listener;
 	
	/**
	 * Uses the same keys as onSaveInstanceState and WidgetPagerAdapter.bindFragment; a missing key
	 * falls back to 0 or false.
	 */
	private void restoreState(Bundle args) {
		widgetId = args.getInt("widgetId", 0);
		currentPage = args.getInt("currentPage", 0);
		pagesLength = args.getInt("pagesLength", 0);
		showProgress = args.getBoolean("showProgress", false);
	}
	
	private void inflateViews(LayoutInflater inflater, ViewGroup container) {
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_base_layout, container, false);
		contentHolder = (LinearLayout) rootView.findViewById(R.id.fragmentDynamicViewHolder);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.fragmentProgressLayout);
		// Inflated once per onCreateView and reused by every buildEmptyView call, so it always
		// shows the last icon, text and action set.
		emptyLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_empty_layout, container, false);
	}
	
	/**
	 * Usuwa wszelkie powiązania widoku z kontekstem bieżącego okna
	 * @param vi - element do usunięcia
	 */
	private void recycleView(View vi) {
		if (vi != null) {
			if (vi.getBackground() != null) {
				// Clearing the callback keeps the background drawable from holding a reference to
				// the view.
				vi.getBackground().setCallback(null);
			}
			if(vi instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup)vi).getChildCount(); i++) {
					recycleView(((ViewGroup)vi).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException on removeAllViews, so its
				// children are only visited.
				if (!(vi instanceof AdapterView)) {
					((ViewGroup)vi).removeAllViews();
				}
			}
		}
	}
	
	/**
	 * Aktualizuje ikonę geolokalizacji (używaną)
	 */
	private void updateGeolocationIcon(GribPointWeather weather) {
		ImageView ico = (ImageView) rootView.findViewById(R.id.fragmentGeolocationIcon);
		GeolocationSettings locSettings = new GeolocationSettings(context);
		
		// Shown only when geolocation is enabled in settings and the weather data reports itself
		// as visible.
		if (locSettings.isGeolocationEnabled() && weather.isVisible()) {
			ico.setVisibility(View.VISIBLE);
		} else {
			ico.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ładuje obiekt, z którego wczytywane są dane
	 */
	private void loadPageSource() {
		pageSource = WidgetDataStore.getInstance(getActivityContext());
	}
	
	/**
	 * Uruchamianie "strzałek" nawigacji po stronnicy
	 */
	private void bindPagerArrows() {
		arrowLeft = (ImageView) rootView.findViewById(R.id.pagerArrowLeft);
		arrowLeft.setOnClickListener(new PrevArrowListener(this));
		arrowRight = (ImageView) rootView.findViewById(R.id.pagerArrowRight);
		arrowRight.setOnClickListener(new NextArrowListener(this));
		// Applies the page index and count already restored in onCreate.
		updateArrows(currentPage, pagesLength);
	}
	
	private void updateProgressVisibility() {
		if (showProgress) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showContent() {
		contentHolder.removeAllViews();
		contentHolder.addView(contentView);
	}
	
	private void detachContent() {
		// A view can have only one parent, so a reused content view must leave its old holder
		// before showContent adds it again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
	}
	
	/**
	 * Próbuje zwrócić kontekst aktywności; gdy go brak, zwraca kontekst
	 * zapamiętany przy dołączeniu fragmentu.
	 * @return kontekst
	 */
	private Context getActivityContext() {
		Context ctx = getSherlockActivity();
		if (ctx == null) { 
			ctx = getActivity();
		}
		if (ctx == null) ctx = context;
		return ctx;
	}
	
	/**
	 * Metoda używana przez adapter do odczytania ID widżetu.
	 * @return ID widżetu
	 */
	public int getWidgetId() {
		return widgetId;
	}

	/**
	 * clickAction is passed on as the position for PageListener.onPageSelected when the layout is
	 * clicked.
	 */
	protected View buildEmptyView(final int clickAction, int icoResId, String message) {
		ImageView emptyIco = (ImageView) emptyLayout.findViewById(R.id.fragmentEmptyIcon);
		emptyIco.setImageResource(icoResId);
		TextView emptyText = (TextView) emptyLayout.findViewById(R.id.fragmentEmptyText);
		emptyText.setText(message);
		LinearLayout clickableLayout = (LinearLayout) emptyLayout.findViewById(R.id.fragmentEmptyLayout);
		clickableLayout.setOnClickListener(new EmptyViewClickListener(this,clickAction));
		return emptyLayout;
		
	}
	
	protected abstract View createContentView(Context ctx, GribPointWeather weather);
	
	public void updateArrows(int currentPage, int pagesLength) {
		// Kept for a recreated view and the saved state.
		this.currentPage = currentPage;
		this.pagesLength = pagesLength;
		if (arrowRight != null) {
			// With page 0 of 3, the right arrow is visible and the left one hidden; with a single
			// page, both are hidden.
			if (currentPage + 1 < pagesLength) {
				arrowRight.setVisibility(View.VISIBLE);
			} else {
				arrowRight.setVisibility(View.INVISIBLE);
			}
		}
		if (arrowLeft != null) {
			if (currentPage - 1 >= 0) {
				arrowLeft.setVisibility(View.VISIBLE);
			} else {
				arrowLeft.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected void bindHeader(GribPointWeather weather) {
		// The day number and the full month name of today's date, in the default locale.
		SimpleDateFormat sdt = new SimpleDateFormat("d MMMM");
		TextView locationNameView = (TextView) rootView.findViewById(R.id.fragmentLocationNameView);
		TextView dayView = (TextView) rootView.findViewById(R.id.fragmentDayView);
		// An unset location hides the header, and the geolocation icon keeps its last state.
		if (weather.isUnset()) {
			locationNameView.setVisibility(View.INVISIBLE);
			dayView.setVisibility(View.INVISIBLE);
		} else {
			locationNameView.setVisibility(View.VISIBLE);
			dayView.setVisibility(View.VISIBLE);
			locationNameView.setText(weather.getName()); 
			dayView.setText(sdt.format(new Date()));
			updateGeolocationIcon(weather);
		}
	}
	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		updateProgressVisibility();
	}

	protected View createAddLocationView() {
		// Action 1 is what onPageSelected receives when the add-location prompt is clicked.
		return buildEmptyView(1, R.drawable.custom_search, getActivityContext().getString(R.string.add_new_location));
	}
	
	public void refreshContent(boolean forced) {
		if (pageSource != null) {
			GribPointWeather weather = pageSource.getWeatherData(widgetId);
			bindHeader(weather);
			
			// A forced refresh drops the cached view so it is rebuilt from the current weather
			// data.
			if (forced) {
				contentView = null;
			}
			
			if (contentView == null) {
				// Without a location, the add-location prompt replaces the subclass content.
				if (weather.isUnset()) {
					contentView = createAddLocationView();
				} else {
					contentView = createContentView(getActivityContext(), weather);
				}
			} else {
				detachContent();
			}
			showContent();
		}
	}
	
	public void clearContent() {
		contentView = null;
	}
	
	public void destroyViews() {
		if (rootView != null) {
			// Detaches drawables and child views so the released tree holds no links to the
			// window.
			recycleView(rootView);
		}
		rootView = null;
		contentHolder = null;
		contentView = null;
		progressLayout = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		// The host activity must implement PageListener, or this cast throws ClassCastException.
		listener = (PageListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPageSource();
		// Saved state wins over the original arguments, so progress and arrows set after creation
		// survive recreation.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else if (getArguments() != null) {
			restoreState(getArguments());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation must come first because the arrows, the content holder and the progress layout
		// are looked up in rootView.
		inflateViews(inflater, container);
		bindPagerArrows();
		refreshContent(false);
		updateProgressVisibility();
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("widgetId", widgetId);
		outState.putBoolean("showProgress", showProgress);
		outState.putInt("currentPage", currentPage);
		outState.putInt("pagesLength", pagesLength);
		super.onSaveInstanceState(outState);
	}
}
