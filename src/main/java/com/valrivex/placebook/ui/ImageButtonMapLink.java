/*
 * An ImageButton that holds a latitude and a longitude as public Integer fields, both 0 until set.
 */
package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonMapLink extends ImageButton
{
    public Integer latitude = 0;
    public Integer longitude = 0;

    public ImageButtonMapLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
