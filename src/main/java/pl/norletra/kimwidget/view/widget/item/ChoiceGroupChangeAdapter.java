/*
 * Passes the new checked id, which is the chosen label's index, from the radio group to the
 * ChoiceGroup's listener; it does nothing when no listener is set.
 */
package pl.norletra.kimwidget.view.widget.item;

import android.widget.RadioGroup;

class ChoiceGroupChangeAdapter implements RadioGroup.OnCheckedChangeListener {
    final ChoiceGroup group;

    ChoiceGroupChangeAdapter(ChoiceGroup choiceGroup) {
        this.group = choiceGroup;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(group.listener!=null) {
            group.listener.onChoiceSelected(checkedId);
        }
    }
}
