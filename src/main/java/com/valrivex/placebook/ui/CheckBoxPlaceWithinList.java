package com.valrivex.placebook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox that also carries the place, list and sort order it belongs to.
 */
public class CheckBoxPlaceWithinList extends CheckBox
{
    /**
     * Same fields and defaults as ButtonChangeSortOrder; a new place starts with sort order 3
     * until it is assigned.
     */
    public long listId = 0;
    public int placeId = 0;
    public int sortOrder = 3;

    public CheckBoxPlaceWithinList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
