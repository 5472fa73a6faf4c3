/*
 * An ImageButton that carries a list id, an id and a classification as public Integer fields, each
 * starting at 0.
 */
package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonDetailLink extends ImageButton
{
    public Integer listId = 0;
    public Integer id = 0;
    public Integer classification = 0;

    public ImageButtonDetailLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
