/*
 * A clickable settings row that stacks a larger title above a smaller subtitle, with the click
 * action supplied by the caller. The constructor stores the strings and the listener first.
 * initLayout then applies the margins, vertical orientation, selector background and listener.
 * initViews builds both text views, which are added in title-then-subtitle order.
 */
package pl.norletra.kimwidget.view.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

import pl.norletra.kimwidget.R;

public class TitleSubtitleRow extends LinearLayout {

	private Context context;
	private View.OnClickListener clickListener;
	private String subtitle;
	private String title;
	private TextView titleView;
	private TextView subtitleView;

	public TitleSubtitleRow(Context context, String title, String subtitle, OnClickListener clickListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.subtitle = subtitle;
		// Assigned before initLayout, which installs it; moving this after that call would leave
		// the row without a click handler.
		this.clickListener = clickListener;
		initLayout(context);
		initViews();
		addView(titleView);
		addView(subtitleView);
	}

	private void initViews() {
		titleView = new TextView(context);
		android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(labelParams);
		titleView.setText(title);
		// The title uses the top dimension and the subtitle the bottom dimension, both applied as
		// raw pixels.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.top));

		subtitleView = new TextView(context);
		// Shares one params object with the title, so changes to it affect both views.
		subtitleView.setLayoutParams(labelParams);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.bottom));
		subtitleView.setText(subtitle);
	}

	private void initLayout(Context viewContext) {
		android.widget.LinearLayout.LayoutParams thisParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		int sidepadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, viewContext.getResources()
				.getDisplayMetrics());
		// Left and bottom margins of 10 dp, e.g. 20 px at density 2.0; top and right stay 0.
		thisParams.setMargins(sidepadding, 0, 0, sidepadding);
		setLayoutParams(thisParams);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.buttonselector_transparent);
		setOnClickListener(clickListener);
	}

}
