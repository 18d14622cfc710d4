// Stand-in for AnimCheckBox (com.github.lguipeng.library.animcheckbox, not served): a View drawing a box, with a check mark when checked.
package com.github.lguipeng.library.animcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes are not read, so colours, stroke and the 24 dp size below are fixed.
        // The library view takes its stroke width and colours from its own attributes.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The animation is not drawn: the new state shows at once. */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2f, side / 12);
        float left = (getWidth() - side) / 2 + stroke;
        float top = (getHeight() - side) / 2 + stroke;
        float right = left + side - 2 * stroke;
        float bottom = top + side - 2 * stroke;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0, 150, 136));
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setColor(Color.WHITE);
            float w = right - left;
            canvas.drawLine(left + w * 0.2f, top + w * 0.5f, left + w * 0.42f, top + w * 0.72f, paint);
            canvas.drawLine(left + w * 0.42f, top + w * 0.72f, left + w * 0.8f, top + w * 0.3f, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
