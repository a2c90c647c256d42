package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the library of the same name, which no registry serves: a dark layer over the
 * activity that rings a target view and shows a text with a button that dismisses it.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity mActivity;
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView mContent;
    private final Button mDismiss;
    private View mTarget;
    private int mDelay;
    private String mSingleUseId;
    private IShowcaseListener mListener;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(0xCC000000);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        mRing.setColor(Color.WHITE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mContent = new TextView(activity);
        mContent.setTextColor(Color.WHITE);
        mContent.setGravity(Gravity.CENTER);
        mDismiss = new Button(activity);
        mDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(mContent);
        box.addView(mDismiss);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTarget == null)
            return;
        int[] target = new int[2];
        int[] self = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(self);
        canvas.drawCircle(target[0] - self[0] + mTarget.getWidth() / 2f,
                target[1] - self[1] + mTarget.getHeight() / 2f,
                Math.max(mTarget.getWidth(), mTarget.getHeight()) * 0.75f, mRing);
    }

    private SharedPreferences preferences() {
        return mActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    /**
     * After the delay, lays this view over the activity, unless its single-use id was shown before.
     */
    private void show() {
        if (mSingleUseId != null && preferences().getBoolean(mSingleUseId, false))
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing())
                    return;
                ((ViewGroup) mActivity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mSingleUseId != null)
                    preferences().edit().putBoolean(mSingleUseId, true).apply();
                if (mListener != null)
                    mListener.onShowcaseDisplayed(MaterialShowcaseView.this);
            }
        }, mDelay);
    }

    /**
     * Takes this view off the activity; the listener hears the dismissal.
     */
    public void hide() {
        ((ViewGroup) getParent()).removeView(this);
        // The view is removed at once with no fade, unlike the library, which by default fades the
        // showcase out before removing it.
        if (mListener != null)
            mListener.onShowcaseDismissed(this);
    }

    public static class Builder {
        private final MaterialShowcaseView mShowcase;

        public Builder(Activity activity) {
            mShowcase = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mShowcase.mTarget = target;
            return this;
        }

        public Builder setDismissText(int resId) {
            mShowcase.mDismiss.setText(resId);
            return this;
        }

        public Builder setContentText(int resId) {
            mShowcase.mContent.setText(resId);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            mShowcase.mDelay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            mShowcase.mSingleUseId = showcaseId;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            mShowcase.mListener = listener;
            return this;
        }

        public MaterialShowcaseView show() {
            mShowcase.show();
            return mShowcase;
        }
    }
}
