// Stand-in for TriangleLabelView (jp.shts.android.library, not served): a View drawing a coloured top-left corner triangle with its two texts.
package jp.shts.android.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleLabelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int triangleBackgroundColor = Color.rgb(233, 30, 99);
    private int secondaryTextColor = Color.WHITE;
    private String primaryText = "";
    private String secondaryText = "";

    /**
     * The attribute set is only passed to View; the real view reads its label colours, texts and
     * corner from it.
     */
    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriangleBackgroundColor(int color) {
        triangleBackgroundColor = color;
        invalidate();
    }

    public void setPrimaryText(String text) {
        primaryText = text;
        invalidate();
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
        invalidate();
    }

    public void setSecondaryTextColor(int color) {
        secondaryTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(triangleBackgroundColor);
        canvas.drawPath(path, paint);

        float size = Math.min(w, h);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.rotate(-45, w / 2, h / 2);
        paint.setTextSize(size / 8);
        // Primary text is always white here, where the real view has a settable primary colour.
        paint.setColor(Color.WHITE);
        canvas.drawText(primaryText, w / 2, h / 2 - size * 0.3f, paint);
        paint.setTextSize(size / 10);
        paint.setColor(secondaryTextColor);
        canvas.drawText(secondaryText, w / 2, h / 2 - size * 0.15f, paint);
        canvas.restore();
    }
}
