// Stand-in for the HoloEverywhere library (not served by any registry): a thin subclass of the platform class it shadows.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {
    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
