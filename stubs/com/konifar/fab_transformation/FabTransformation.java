package com.konifar.fab_transformation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Stand-in for the library of the same name, which no registry serves: a view fades out and gives
 * way to a FloatingActionButton.
 */
public class FabTransformation {
    private static final int DURATION = 200;
    private final View mFab;
    private OnTransformListener mListener;

    private FabTransformation(View fab) {
        mFab = fab;
    }

    public static FabTransformation with(View fab) {
        return new FabTransformation(fab);
    }

    public FabTransformation setListener(OnTransformListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The view fades out and is taken away, the FAB shows in its place; the listener hears the start
     * at once and the end when the change is done.
     */
    public void transformFrom(final View view) {
        if (mListener != null)
            mListener.onStartTransform();
        view.animate().alpha(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setAlpha(1);
                mFab.setVisibility(View.VISIBLE);
                if (mListener != null)
                    mListener.onEndTransform();
            }
        });
    }

    public interface OnTransformListener {
        void onStartTransform();

        void onEndTransform();
    }
}
