/*
 * Builds a vertical radio group from an array of labels, with one button per label using the given
 * button drawable and thin dark gray lines between buttons. Each button's id is its array index,
 * so checkedId must be an index. Selection changes reach the package-visible listener through
 * ChoiceGroupChangeAdapter as that index.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.holoeverywhere.widget.RadioButton;

public class ChoiceGroup extends RadioGroup {

    private Context context;
    ChoiceListener listener;

    public ChoiceGroup(Context context, int checkedId, String[] choices, int drawableId) {
        super(context);
        this.context = context;
        initChoices(choices, drawableId, checkedId);
    }

    private void initChoices(String[] choices, int drawableId, int checkedId) {
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setOrientation(RadioGroup.VERTICAL);
        for(int i = 0; i < choices.length; i++){
            RadioButton button = new RadioButton(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            button.setButtonDrawable(drawableId);
            button.setText(choices[i]);
            // Ids 0 to length-1 let the listener get the chosen label's index directly.
            button.setId(i);
            View separator = new View(context);
            separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f,
                            context.getResources().getDisplayMetrics())));
            separator.setBackgroundColor(Color.DKGRAY);
            this.addView(button);
            // No separator follows the last button; with three choices the children are button,
            // line, button, line, button.
            if ((i + 1) != choices.length) {
                this.addView(separator);
            }
        }
        // The button is checked before the change adapter is attached, so the initial selection
        // sends no callback.
        this.check(checkedId);
        this.setOnCheckedChangeListener(new ChoiceGroupChangeAdapter(this));
    }

    public void setListener(ChoiceListener choiceListener) {
        this.listener = choiceListener;
    }
}
