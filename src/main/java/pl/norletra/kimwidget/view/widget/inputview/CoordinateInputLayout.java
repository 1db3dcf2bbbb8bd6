/*
 * A slide-down panel where the user types a point's latitude and longitude as degrees and minutes
 * with a hemisphere, plus a name and a weather profile. The constructors inflate
 * input_coordinates_layout into this view, set up the spinners and attach a
 * CoordinateClickListener to the add button. That listener reads the package-visible fields
 * directly and reports to the CoordinatePointListener set here. show() and hide() run 250 ms
 * translate animations and record in animState which one is running, so onAnimationEnd knows
 * whether to clear and focus the inputs or to set the view GONE and drop the keyboard.
 */
package pl.norletra.kimwidget.view.widget.inputview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.view.widget.CustomSpinner;

public class CoordinateInputLayout extends LinearLayout implements
        Animation.AnimationListener {

    private Context context;
    /**
     * -1 before any animation, 0 while showing, 1 while hiding; onAnimationEnd acts on whichever
     * was set last.
     */
    private int animState;
    /**
     * Package-visible so CoordinateClickListener can call it; may be null.
     */
    CoordinatePointListener listener;

    CustomSpinner profileSpinner;

    EditText latDegreeInput;
    EditText latMinuteInput;
    CustomSpinner latSpinner;

    EditText longMinuteInput;
    EditText longDegreeInput;
    CustomSpinner longSpinner;
    EditText pointNameInput;

    private Button addButton;

    public CoordinateInputLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CoordinateInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Builds the profile label and spinner in code and appends them to profileHolder; it needs the
     * inflated layout, so it runs after inflation. The spinner's selected position is the profile
     * index reported with each point.
     */
    private void addProfileSpinner(LinearLayout rootLayout) {
        LinearLayout profileHolder = (LinearLayout) rootLayout
                .findViewById(R.id.profileHolder);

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

        profileHolder.addView(profileName);
        profileHolder.addView(profileSpinner);
    }

    private void initViews() {
        animState = -1;
        setVisibility(GONE);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // With this panel as root, the inflated views are attached to it and the panel itself is
        // returned, so the lookups below search its own children.
        LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.input_coordinates_layout, this);

        addProfileSpinner(rootLayout);

        latDegreeInput = (EditText) rootLayout.findViewById(R.id.latDegree);
        latMinuteInput = (EditText) rootLayout.findViewById(R.id.latMinute);
        latSpinner = (CustomSpinner) rootLayout.findViewById(R.id.latSpinner);
        longDegreeInput = (EditText) rootLayout.findViewById(R.id.longDegree);
        longMinuteInput = (EditText) rootLayout.findViewById(R.id.longMinute);
        longSpinner = (CustomSpinner) rootLayout.findViewById(R.id.longSpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(context, R.array.lat,
                        R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        latSpinner.setAdapter(adapter);
        // Position 0 is the default hemisphere; onAnimationEnd resets both spinners to it each
        // time the panel is shown.
        latSpinner.setSelection(0);

        ArrayAdapter<CharSequence> longAdapter = ArrayAdapter
                .createFromResource(context, R.array.longit,
                        R.layout.simple_spinner_item);
        longAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        longSpinner.setAdapter(longAdapter);
        longSpinner.setSelection(0);

        pointNameInput = (EditText) rootLayout.findViewById(R.id.pointName);

        addButton = (Button) rootLayout.findViewById(R.id.addButton);
        addButton.setOnClickListener(new CoordinateClickListener(this));
    }

    /**
     * Sets VISIBLE before animating so the slide-in is drawn; the panel moves from one full height
     * above its place down to it.
     */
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
     * The panel stays VISIBLE while it slides up by its own height; onAnimationEnd sets it GONE.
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
     * isShown also requires every ancestor to be visible. Because the panel stays VISIBLE during
     * the hide animation, a call made then starts another hide and returns true.
     */
    public boolean hideIfShown() {
        boolean shown = isShown();
        if (shown)
            hide();
        return shown;
    }

    /**
     * Uses the panel's window token, so the keyboard goes down whichever input holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(latDegreeInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animState == 1) {
            setVisibility(GONE);
            hideKeyboard();
        }
        // Fields are cleared only after the slide-in ends, so the panel opens empty each time;
        // focus goes to the latitude degree field, the same field the keyboard is requested for.
        if (animState == 0) {
            latDegreeInput.requestFocus();
            latDegreeInput.setText("");
            latMinuteInput.setText("");
            latSpinner.setSelection(0);
            longDegreeInput.setText("");
            longMinuteInput.setText("");
            longSpinner.setSelection(0);
            pointNameInput.setText("");
            pointNameInput.setHint(R.string.set_point_name_hint);
            showKeyboard();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    public void setListener(CoordinatePointListener listener) {
        this.listener = listener;
    }

}
