/*
 * Draws seven bars in equal slots, with the axis at the bottom of a band kept free for date
 * labels. setData replaces the values, and refresh recomputes the scale and invalidates. onDraw
 * scales with the maxValue of the last refresh, so call refresh after setData.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.DisplayUtils;

/**
 * Bar chart of the data used on the last seven days (values in MB, index 6 is today): one bar per
 * day with its value above and its date (MM-dd) below. setData stores the values; refresh redraws.
 */
public class ChartView extends View {
    public static final int DAYS = 7;

    /**
     * Always exactly seven entries, because setData replaces it with a new array of DAYS; onDraw
     * indexes 0 to 6 without checks.
     */
    public int[] data = new int[DAYS];
    /**
     * Set only by refresh, and 0 means no bar gets any height.
     */
    public int maxValue;
    public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Formats in the default locale and time zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(Color.parseColor("#3399ff"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(DisplayUtils.spToPx(10.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.parseColor("#cccccc"));
        axisPaint.setStrokeWidth(1);
    }

    /**
     * Null clears the chart; otherwise up to seven values are copied, oldest first.
     */
    public void setData(int[] values) {
        // The fresh array leaves unfilled slots at 0. Three values fill indices 0 to 2, while
        // today's slot 6 stays 0. With more than seven values, only the first seven are used.
        data = new int[DAYS];
        if (values != null) {
            System.arraycopy(values, 0, data, 0, Math.min(values.length, DAYS));
        }
    }

    /**
     * Rescales to the largest value and redraws.
     */
    public void refresh() {
        maxValue = 0;
        // Starts from 0, so negative values never raise the scale; all zeros leave maxValue at 0.
        for (int value : data) {
            maxValue = Math.max(maxValue, value);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Reserves a band of 1.5 text heights above the chart for value labels and the same below
        // for the dates.
        float textHeight = textPaint.getTextSize() * 1.5f;
        float chartTop = getPaddingTop() + textHeight;
        float chartBottom = getPaddingTop() + height - textHeight;
        // With a width of 700, each slot is 100, each bar is 50 wide, and day 0 is centred 50 px
        // right of the left padding.
        float slot = width / (float) DAYS;
        float barWidth = slot / 2;

        canvas.drawLine(getPaddingLeft(), chartBottom, getPaddingLeft() + width, chartBottom, axisPaint);
        long now = System.currentTimeMillis();
        for (int i = 0; i < DAYS; i++) {
            float centerX = getPaddingLeft() + slot * i + slot / 2;
            // The height is proportional to the largest value: a chart area of 200 with max 400
            // and value 100 gives a bar of 50.
            float barHeight = maxValue > 0 ? (chartBottom - chartTop) * data[i] / maxValue : 0;
            float barTop = chartBottom - barHeight;
            canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, chartBottom, barPaint);
            canvas.drawText(data[i] + "M", centerX, barTop - textPaint.getTextSize() / 3, textPaint);
            // Slot i is now minus (6 − i) whole days of 86 400 000 ms, so slot 6 shows today and
            // slot 0 six days ago.
            String day = dateFormat.format(new Date(now - (DAYS - 1 - i) * 86400000L));
            canvas.drawText(day, centerX, chartBottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }
}
