package com.dmitrymalkovich.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the library of the same name, which no registry serves: the frame that holds a
 * FloatingActionButton and the ProgressBar drawn around it, both laid out from XML.
 */
public class ProgressFloatingActionButton extends FrameLayout {

    public ProgressFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
