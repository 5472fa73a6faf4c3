/*
 * An ImageButton that holds a latitude, a longitude and an address as public strings, each empty
 * until set.
 */
package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonNavLink extends ImageButton
{
    public String latitude = "";
    public String longitude = "";
    public String address = "";

    public ImageButtonNavLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
