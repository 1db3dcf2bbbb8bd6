// Stand-in for the HoloEverywhere library (not served by any registry): a thin subclass of the platform class it shadows.
package org.holoeverywhere.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Keeps what the builders set and makes a holo AlertDialog of it. */
    public static class Builder {
        private final Context context;
        private final int theme;
        private View view;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Context getContext() {
            return context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
