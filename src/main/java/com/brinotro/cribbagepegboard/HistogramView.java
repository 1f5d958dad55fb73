/*
 * Draws a bar histogram of integer counts on a black background, sized in dip units rather than
 * from the view's measured size. SetData trims leading and trailing zero counts to find the drawn
 * index span and derives the value ranges that the two conversion methods map to pixels.
 * SetSelectedScore picks the bar whose x equals a score, and onDraw fills that bar white and the
 * others blue.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HistogramView extends View {

    float xMin;
    float xMax;
    float yMin;
    float yMax;
    float leftPadding;
    float rightPadding;
    float topPadding;
    float bottomPadding;
    Paint paint;
    float Width;
    float Height;
    Context context;
    float dipScalar;

    /**
     * Last score passed to SetSelectedScore; -100 marks that no search has run for the current
     * data, so a real score triggers a new search.
     */
    int previousHighlightedScore = -100;

    int[] currentXValues;
    int[] currentYValues;

    int xMinIndex;
    int xMaxIndex;

    /**
     * Index into the data arrays of the highlighted bar, or -1 when the score matched none.
     */
    int xSelectedIndex;

    public HistogramView(Context context) {
        super(context);
        Initialize(context);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize(context);
    }

    private void Initialize(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dipScalar = metrics.density;
        Width = 290 * dipScalar;
        Height = 120 * dipScalar;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        topPadding = 6 * dipScalar;
        bottomPadding = 17 * dipScalar;
        leftPadding = 30 * dipScalar;
        rightPadding = 10 * dipScalar;
    }

    public void SetData(int[] xValues, int[] yValues) {
        FindDataConversionBounds(xValues, yValues);

        // The arrays are kept by reference and must be the same length, since onDraw indexes both
        // with one index.
        this.currentXValues = xValues;
        this.currentYValues = yValues;
        // New data: the next SetSelectedScore searches again, and the view redraws.
        previousHighlightedScore = -100;
        invalidate();
    }

    public void SetSelectedScore(int score) {
        if (score == previousHighlightedScore) return;

        previousHighlightedScore = score;

        //Find index of this score; a score outside the drawn span highlights no bar
        xSelectedIndex = -1;
        for (int i = xMinIndex; i <= xMaxIndex; i++) {
            if (currentXValues[i] == score) {
                xSelectedIndex = i;
                break;
            }
        }

        invalidate();
    }

    /**
     * Example: x {0,1,2,3,4} and y {0,3,5,0,0} give xMinIndex 1, xMaxIndex 2, xMin 1, xMax 3 after
     * the increment, yMin 0 and yMax 5.
     */
    private void FindDataConversionBounds(int[] xValues, int[] yValues) {
        xMinIndex = 0;
        for (int i = 0; i < yValues.length; i++) {
            if (yValues[i] > 0)
                break;
            xMinIndex++;
        }

        xMaxIndex = yValues.length - 1;
        for (int i = yValues.length - 1; i >= 0; i--) {
            if (yValues[i] > 0)
                break;
            xMaxIndex--;
        }
        // All counts zero: no bars to draw, and xMinIndex is past the end of the arrays.
        if (xMinIndex > xMaxIndex)
            return;

        xMin = xValues[xMinIndex];
        xMax = xValues[xMinIndex];
        for (int i = xMinIndex; i <= xMaxIndex; i++) {
            float pointX = xValues[i];
            if (pointX < xMin)
                xMin = pointX;
            if (pointX > xMax)
                xMax = pointX;
        }

        // Each bar spans x to x+1, so the range is widened by one so that the last bar's right
        // edge lands on the plot's edge.
        xMax++;

        // yMin starts at zero so bars grow from a zero baseline even when every count in the span
        // is positive.
        yMin = 0;
        yMax = yValues[0];
        for (int i = xMinIndex; i <= xMaxIndex; i++) {
            float pointY = yValues[i];
            if (pointY < yMin)
                yMin = pointY;
            if (pointY > yMax)
                yMax = pointY;
        }
    }

    /**
     * Maps xMin to the left padding and xMax to Width minus the right padding; in the example, x 2
     * sits halfway across.
     */
    private float ConvertXToCanvasX(float x) {
        float xPercent = (x - xMin) / (xMax - xMin);
        return leftPadding + xPercent * (Width - leftPadding - rightPadding);
    }

    /**
     * Maps yMin to Height minus the bottom padding and yMax to the top padding, flipping the axis
     * because canvas y grows downward.
     */
    private float ConvertYToCanvasY(float y) {
        float yPercent = (y - yMin) / (yMax - yMin);
        return Height - (bottomPadding + yPercent * (Height - topPadding - bottomPadding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        if (currentXValues == null || currentYValues == null)
            return;

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f * dipScalar);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * dipScalar);

        //Draw histogram bars
        for (int i = xMinIndex; i <= xMaxIndex; i++) {
            float x1 = currentXValues[i];
            float x2 = currentXValues[i] + 1;
            float rectStartX = ConvertXToCanvasX(x1);
            float rectEndX = ConvertXToCanvasX(x2);
            float rectStartY = ConvertYToCanvasY(0);
            float rectEndY = ConvertYToCanvasY(currentYValues[i]);

            if (i == xSelectedIndex)
                paint.setColor(Color.WHITE);
            else
                paint.setColor(Color.argb(0xFF, 0x22, 0x88, 0xFF));
            // The rectangle runs from the bar's top down to the zero baseline; the outline drawn
            // next leaves the bottom edge open.
            canvas.drawRect(rectStartX, rectEndY, rectEndX, rectStartY, paint);
            paint.setColor(Color.WHITE);

            canvas.drawLine(rectStartX, rectStartY, rectStartX, rectEndY, paint);
            canvas.drawLine(rectStartX, rectEndY, rectEndX, rectEndY, paint);
            canvas.drawLine(rectEndX, rectEndY, rectEndX, rectStartY, paint);

            // Each label is centred under its bar, 11 dip below the baseline, inside the 17 dip
            // bottom padding.
            canvas.drawText(String.format("%d", (int)x1),
                    rectStartX + 0.5f * (rectEndX - rectStartX),
                    rectStartY + (11 * dipScalar),
                    paint);
        }
    }
}
