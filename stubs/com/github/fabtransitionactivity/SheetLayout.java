package com.github.fabtransitionactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the library of the same name, which no registry serves: a sheet that grows out of
 * a FloatingActionButton over the screen and shrinks back into it.
 */
public class SheetLayout extends FrameLayout {
    private static final int DURATION = 300;
    private View mFab;
    private OnFabAnimationEndListener mListener;

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFab(View fab) {
        mFab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        mListener = listener;
    }

    /**
     * Hides the FAB and grows the sheet from its centre; the listener hears the end.
     */
    public void expandFab() {
        mFab.setVisibility(INVISIBLE);
        setPivotX(mFab.getX() + mFab.getWidth() / 2f);
        setPivotY(mFab.getY() + mFab.getHeight() / 2f);
        setScaleX(0);
        setScaleY(0);
        setVisibility(VISIBLE);
        animate().scaleX(1).scaleY(1).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null)
                    mListener.onFabAnimationEnd();
            }
        });
    }

    /**
     * Shows the FAB again and shrinks the sheet away into it.
     */
    public void contractFab() {
        mFab.setVisibility(VISIBLE);
        animate().scaleX(0).scaleY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
    }

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }
}
