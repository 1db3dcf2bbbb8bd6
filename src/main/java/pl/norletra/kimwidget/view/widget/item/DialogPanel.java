/*
 * Assembles a vertical dialog body from top to bottom: a 50dp title row with an optional icon and
 * a colored title, a 2dp colored separator, a wrapper around the caller's content view, and a
 * BottomButtonBar. The constructor calls the add steps in that order, which fixes the child order.
 * Button presses reach the package-visible listener through DialogPanelListenerAdapter, which maps
 * the bar's ids to onCancel and onConfirm.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

import pl.norletra.kimwidget.R;

public class DialogPanel extends LinearLayout{
    private Context context;
    private TextView titleView;
    private ImageView iconView;
    DialogListener listener;

    public DialogPanel(Context context, String dialogTitle, int color, int iconId, View content,
                       String negativeButtonText, String positiveButtonText) {
        super(context);
        this.context = context;
        initLayout();
        addTitleRow(dialogTitle, color, iconId);
        addContent(content);
        addBottomBar(color, negativeButtonText, positiveButtonText);
    }

    private void initLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void addBottomBar(int color, String negativeButtonText, String positiveButtonText) {
        BottomButtonBar bar;
        // A null or empty positive text selects the single-button bar, so only the negative button
        // shows.
        if (positiveButtonText != null && !positiveButtonText.equals("")) {
            bar = new BottomButtonBar(context, color, negativeButtonText, positiveButtonText);
        } else {
            bar = new BottomButtonBar(context, color, negativeButtonText);
        }
        // The adapter keeps a reference to this panel, so a listener set later through setListener
        // still receives presses.
        bar.setListener(new DialogPanelListenerAdapter(this));
        this.addView(bar);
    }

    private void addIcon(int iconId, LinearLayout titleLayout, int barHeight) {
        int pxPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());

        iconView = new ImageView(context);
        // The icon is a square as tall as the title row, with 5dp padding and FIT_CENTER scaling,
        // so it fits inside the row.
        LayoutParams params = new LayoutParams(barHeight, barHeight);
        iconView.setLayoutParams(params);
        iconView.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(iconId);
        // An iconId of 0 means no icon: the view is hidden with GONE and takes no space, so the
        // title starts at the left edge.
        if (iconId == 0){
            iconView.setVisibility(View.GONE);
        }
        titleLayout.addView(iconView);
    }

    private void addContent(View content) {
        LinearLayout contentLayout = new LinearLayout(context);
        // Weight 0.5 applies within this vertical panel. The content must not already have a
        // parent, since addView rejects a view that has one.
        android.widget.LinearLayout.LayoutParams params = new
                android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 0.5f);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(content);
        this.addView(contentLayout);
    }

    private void addTitleRow(String dialogTitle, int color, int iconId) {
        LinearLayout titleLayout = new LinearLayout(context);
        // 50dp converted to pixels; it is passed to addIcon so the icon and the row share the same
        // height.
        int barHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        titleLayout.setLayoutParams(params);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        addIcon(iconId, titleLayout, barHeight);
        addTitle(dialogTitle, color, titleLayout);

        this.addView(titleLayout);
        SeparatorView separatorView = new SeparatorView(context, 2f, color);
        this.addView(separatorView);
    }

    private void addTitle(String dialogTitle, int color, LinearLayout titleLayout) {
        titleView = new TextView(context);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered vertically in the row, with a 5dp left margin and 10dp top and bottom margins,
        // each converted to pixels.
        linParams.gravity = Gravity.CENTER_VERTICAL;
        linParams.leftMargin =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics());
        linParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        linParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        titleView.setLayoutParams(linParams);
        // R.dimen.title is read in pixels and applied with the pixel unit, so no extra scaling
        // occurs.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.title));
        titleView.setTextColor(color);
        titleView.setText(dialogTitle);
        titleLayout.addView(titleView);
    }

    public void setListener(DialogListener dialogListener) {
        this.listener = dialogListener;
    }
}
