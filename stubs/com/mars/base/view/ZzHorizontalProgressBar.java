// Stand-in for a horizontal progress bar view library: a grey track filled from the left by the
// progress (0..100).
package com.mars.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ZzHorizontalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ZzHorizontalProgressBar(Context context) {
        super(context);
    }

    /**
     * Styled attributes are not read here, so colours or a maximum set in XML are ignored; the
     * real view applies them.
     */
    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.rgb(250, 160, 30));
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), radius, radius, paint);
    }
}
