/*
 * Builds a tag view in code: its rounded background and its text colour come from the TagView
 * attributes set in the layout.
 */
package com.raldetia.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A counter tag: the text on a rounded background in the tag colour.
 */
public class TagView extends TextView {

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from the layout fall back to the defaults passed below, and a radius
        // of 0 gives square corners.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        GradientDrawable background = new GradientDrawable();
        background.setColor(a.getColor(R.styleable.TagView_tagColor, 0xFF757575));
        background.setCornerRadius(a.getDimension(R.styleable.TagView_tagBorderRadius, 0));
        setBackgroundDrawable(background);
        setTextColor(a.getColor(R.styleable.TagView_tagTextColor, 0xFFFFFFFF));
        // Recycled only after the last read, because a recycled TypedArray must not be read again.
        a.recycle();
    }
}
