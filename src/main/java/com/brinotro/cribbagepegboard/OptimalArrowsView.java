/*
 * Draws two copies of an arrow bitmap at the left edge, each at its own vertical offset, and
 * slides them to rows chosen by index. SetSelectedArrows records the start and target offsets and
 * a start time. onDraw then moves each arrow linearly toward its target and requests a redraw
 * every 20 ms until the 200 ms animation has passed. The last frame puts both arrows exactly on
 * their targets.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class OptimalArrowsView extends View {

    float dipScalar;
    Paint paint;
    Bitmap arrowBitmap;
    boolean isAnimating;

    Matrix matrixArrow1 = new Matrix();
    Matrix matrixArrow2 = new Matrix();
    long animationStartTime;
    long animationDuration = 200;

    float startOffset1;
    float startOffset2;
    float targetOffset1;
    float targetOffset2;

    float curOffset1;
    float curOffset2;

    public OptimalArrowsView(Context context) {
        super(context);
        Initialize(context);
    }

    public OptimalArrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize(context);
    }

    private void Initialize(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        dipScalar = metrics.density;

        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.optimal_arrow);

        // Both arrows start 380 dip down, so the first selection slides them in from there.
        curOffset1 = 380 * dipScalar;
        curOffset2 = 380 * dipScalar;
    }

    public void SetSelectedArrows(int selectedIndex1, int selectedIndex2) {
        // Starting from the current offsets lets a selection made mid-slide continue from where
        // the arrows are, instead of jumping.
        startOffset1 = curOffset1;
        startOffset2 = curOffset2;
        // Rows are 56 dip apart after a 13 dip margin; index 2 at density 2 gives 26 + 224 = 250
        // px.
        targetOffset1 = 13 * dipScalar + 56*selectedIndex1*dipScalar;
        targetOffset2 = 13 * dipScalar + 56*selectedIndex2*dipScalar;

        animationStartTime = System.currentTimeMillis();
        isAnimating = true;

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isAnimating) {
            long timeNow = System.currentTimeMillis();
            if (timeNow > animationStartTime + animationDuration) {
                isAnimating = false;
                curOffset1 = targetOffset1;
                curOffset2 = targetOffset2;
            } else {
                // This is the fraction of the duration elapsed: 100 ms in gives 0.5, which places
                // each arrow halfway between start and target.
                float interpolationFactor = ((float)(timeNow - animationStartTime)) / animationDuration;
                curOffset1 = startOffset1 + interpolationFactor * (targetOffset1 - startOffset1);
                curOffset2 = startOffset2 + interpolationFactor * (targetOffset2 - startOffset2);
            }
        }

        canvas.drawColor(Color.TRANSPARENT);

        matrixArrow1.reset();
        matrixArrow1.postTranslate(0, curOffset1);

        matrixArrow2.reset();
        matrixArrow2.postTranslate(0, curOffset2);

        canvas.drawBitmap(arrowBitmap, matrixArrow1, paint);
        canvas.drawBitmap(arrowBitmap, matrixArrow2, paint);

        if (isAnimating)
            postDelayed(animationRunnable, 20);
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
}
