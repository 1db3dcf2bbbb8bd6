// Stand-in for the HoloEverywhere library (not served by any registry): a thin subclass of the platform class it shadows.
package org.holoeverywhere;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ArrayAdapter(Context context, int resource, java.util.List<T> objects) {
        super(context, resource, objects);
    }

    public static ArrayAdapter<CharSequence> createFromResource(Context context, int textArrayResId, int textViewResId) {
        return new ArrayAdapter<CharSequence>(context, textViewResId, context.getResources().getTextArray(textArrayResId));
    }
}
