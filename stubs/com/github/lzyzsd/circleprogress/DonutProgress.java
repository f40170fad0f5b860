// Stand-in for circleprogress's DonutProgress (com.github.lzyzsd.circleprogress): a ring showing a
// percentage, with the number in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the unfinished part of the ring in grey, the finished part (progress of max) in the
 * finished stroke colour, and "progress%" in the text colour.
 */
public class DonutProgress extends View {
    private static final float DEFAULT_SIZE_DP = 100f;
    private static final float STROKE_WIDTH_DP = 10f;
    private static final float TEXT_SIZE_SP = 18f;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress = 0;
    /**
     * The maximum is fixed at 100 in this stub because nothing here can change it, while the
     * library's DonutProgress lets it be set with setMax.
     */
    private int max = 100;

    public DonutProgress(Context context) {
        super(context);
        float strokeWidth = Utils.dp2px(getResources(), STROKE_WIDTH_DP);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(Utils.dp2px(getResources(), DEFAULT_SIZE_DP));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2f;
        float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - diameter) / 2f;
        float top = (getHeight() - diameter) / 2f;
        ring.set(left, top, left + diameter, top + diameter);
        float sweep = 360f * progress / max;
        canvas.drawArc(ring, -90f + sweep, 360f - sweep, false, unfinishedPaint);
        canvas.drawArc(ring, -90f, sweep, false, finishedPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
