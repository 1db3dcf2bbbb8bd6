// Stand-in for the HoloEverywhere library (not served by any registry): a thin subclass of the platform class it shadows.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
    public Toast(Context context) {
        super(context);
    }
}
