/*
 * A Button that holds the list id, place id and sort order it acts on; sortOrder starts at 3.
 */
package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonChangeSortOrder extends Button {
    public long listId = 0;
    public int placeId = 0;
    public int sortOrder = 3;

    public ButtonChangeSortOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
