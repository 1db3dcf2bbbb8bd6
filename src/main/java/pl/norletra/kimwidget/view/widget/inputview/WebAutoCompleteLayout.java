/*
 * A slide-down search panel: a profile spinner row sits above a frame that overlays a small
 * progress spinner on the right edge of a WebAutoCompleteTextView. The panel registers itself as
 * the text view's WebAutoCompleteListener. Typed queries show the progress spinner and are passed
 * on to the AutoCompleteListener. A picked suggestion hides the progress spinner, reports the
 * suggestion and profile positions and slides the panel away. show() and hide() record in
 * animState which 250 ms animation is running, so onAnimationEnd can either reset and focus the
 * text field or set the panel GONE.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.holoeverywhere.ArrayAdapter;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

public class WebAutoCompleteLayout extends LinearLayout implements
        Animation.AnimationListener, WebAutoCompleteListener {

    public WebAutoCompleteTextView autoCompleteView;
    private FrameLayout suggestionFrame;
    private ProgressBar progressBar;
    private CustomSpinner profileSpinner;
    private LinearLayout profileRow;
    /**
     * -1 before any animation, 0 while showing, 1 while hiding; read by onAnimationEnd.
     */
    private int animState;
    private Context context;
    /**
     * May be null; both forwarding callbacks check before use.
     */
    private AutoCompleteListener listener;

    public WebAutoCompleteLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public WebAutoCompleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        animState = -1;
        setVisibility(GONE);
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        buildLayout();
    }

    /**
     * The create methods must run first because they assign the fields added here. The profile row
     * is added before the frame so it sits above the text field, and the progress bar is added
     * after the text view so the FrameLayout draws it on top.
     */
    private void buildLayout() {
        createSuggestionFrame();
        createAutoCompleteView();
        createProgressBar();
        createProfileRow();
        suggestionFrame.addView(autoCompleteView);
        suggestionFrame.addView(progressBar);
        addView(profileRow);
        addView(suggestionFrame);
        layoutProgressBar();
    }

    private void createSuggestionFrame() {
        suggestionFrame = new FrameLayout(context);
        suggestionFrame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void createProfileRow() {
        profileRow = new LinearLayout(context);
        profileRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        profileRow.setOrientation(HORIZONTAL);

        TextView profileName = new TextView(context);
        profileName.setText(R.string.weather_profile);
        profileSpinner = new CustomSpinner(context);
        profileSpinner.setBackgroundResource(R.drawable.spinner_selector);
        profileSpinner
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        profileSpinner.setClickable(true);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(context, R.array.profileOptions,
                        R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        profileSpinner.setAdapter(adapter);

        profileRow.addView(profileName);
        profileRow.addView(profileSpinner);
    }

    /**
     * Gives the progress bar a 20 dp square at the right edge, centred vertically, with 10 dp
     * right and 1 dp bottom margins. applyDimension turns dp into pixels for the screen density,
     * so at density 2.0 the 20 dp side becomes 40 px.
     */
    private void layoutProgressBar() {
        FrameLayout.LayoutParams progressbarLayoutParams = new FrameLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, context.getResources().getDisplayMetrics()),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        progressbarLayoutParams.bottomMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
                        .getResources().getDisplayMetrics());
        progressbarLayoutParams.rightMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());
        progressBar.setLayoutParams(progressbarLayoutParams);
    }

    /**
     * Registering this layout as the text view's listener routes its picks and queries into
     * onItemSelected and onTextEntered below.
     */
    private void createAutoCompleteView() {
        autoCompleteView = new WebAutoCompleteTextView(context);
        autoCompleteView.setOnWebAutoCompleteListener(this);
        autoCompleteView.setFocusable(true);
        autoCompleteView.setFocusableInTouchMode(true);
    }

    private void createProgressBar() {
        progressBar = new ProgressBar(context);
        // Hidden until a query is reported through onTextEntered.
        progressBar.setVisibility(GONE);
    }

    public synchronized void show() {
        animState = 0;
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(250);
        anim.setAnimationListener(this);

        setVisibility(VISIBLE);
        startAnimation(anim);
    }

    /**
     * position is the row index in the suggestion list and the profile is the spinner's current
     * position; the progress bar is hidden before the report.
     */
    @Override
    public void onItemSelected(int position) {
        setProgressHidden(true);
        if (listener != null) {
            listener.onSuggestionPicked(position,
                    profileSpinner.getSelectedItemPosition());
        }
        hide();
    }

    /**
     * The progress bar stays visible until a suggestion is picked or setProgressHidden(true) is
     * called.
     */
    @Override
    public void onTextEntered(String text) {
        setProgressHidden(false);
        if (listener != null) {
            listener.onTextEntered(text);
        }
    }

    public void setProgressHidden(boolean hidden) {
        if (hidden) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * The panel slides up by its own height but stays VISIBLE until onAnimationEnd sets it GONE.
     */
    public synchronized void hide() {
        animState = 1;
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        anim.setDuration(250);
        anim.setAnimationListener(this);
        startAnimation(anim);
    }

    /**
     * Returns true only when a hide was started; isShown also requires every ancestor to be
     * visible.
     */
    public boolean hideIfShown() {
        boolean shown = isShown();
        if (shown)
            hide();
        return shown;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animState == 1) {
            setVisibility(GONE);
            autoCompleteView.hideKeyboard();
        }
        // Clearing the text here fires the text view's onTextChanged, but an empty query is
        // ignored there, so no search is reported.
        if (animState == 0) {
            autoCompleteView.requestFocus();
            autoCompleteView.showKeyboard();
            autoCompleteView.setText("");
            autoCompleteView.setHint(R.string.auto_hint);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * null is allowed; events then stop at this layout.
     */
    public void setAutoCompleteListener(AutoCompleteListener listener) {
        this.listener = listener;
    }
}
