package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class DontPressWithParentImageView extends ImageButton
{
    public Integer listId = 0;
    public Integer placeId = 0;

    public DontPressWithParentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Assumes the parent is a View; a null or non-View parent would throw here.
        boolean isParentPressed = ((View) getParent()).isPressed();
        // Don't show the pressed state when it only comes from the parent being pressed
        if (pressed && isParentPressed) {
            // Pressing the row must not also light up this button, but its own press still goes
            // through below.
            return;
        }
        super.setPressed(pressed);
    }
}
