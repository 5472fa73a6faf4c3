package com.valrivex.placebook.ui;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog extends AlertDialog {
    /**
     * Passed to AlertDialog as its theme argument; with the one-argument constructor every dialog
     * gets this theme.
     */
    private static int THEME_HOLO_LIGHT = 3;

    public CustomAlertDialog(Context context) {
        this(context, THEME_HOLO_LIGHT);
    }

    /**
     * Subclasses can pick another theme; the public constructor always uses THEME_HOLO_LIGHT.
     */
    protected CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

}
