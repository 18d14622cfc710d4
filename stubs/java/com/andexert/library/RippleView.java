// Stand-in for RippleEffect's RippleView (com.andexert.library, not served): a RelativeLayout that, after a touch, tells its listener the ripple ended (no ripple is drawn).
package com.andexert.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.eltaria.blocker.pro.R;

public class RippleView extends RelativeLayout {
    private final int rippleDuration;
    private RippleAnimationListener rippleAnimationListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the duration attribute is read here, while RippleEffect's real view also reads
        // ripple colour, alpha and other styled attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        rippleDuration = a.getInteger(R.styleable.RippleView_rv_rippleDuration, 400);
        a.recycle();
        setClickable(true);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        rippleAnimationListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rippleAnimationListener != null) {
                        rippleAnimationListener.onRippleAnimationEnd();
                    }
                }
            }, rippleDuration);
        }
        return super.onTouchEvent(event);
    }
}
