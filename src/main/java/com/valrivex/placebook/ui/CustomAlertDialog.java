/*
 * An AlertDialog that defaults to the Holo Light theme, while subclasses can pass another theme
 * through the protected constructor.
 */
package com.valrivex.placebook.ui;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog extends AlertDialog {
    public CustomAlertDialog(Context context) {
        this(context, THEME_HOLO_LIGHT);
    }

    protected CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

}
