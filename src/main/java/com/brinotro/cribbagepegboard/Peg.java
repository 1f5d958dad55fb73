/*
 * Draws one coloured peg bitmap, tilted, at a board position and animates its travel between
 * holes. AnimateToPegHole records the start and end holes and the time. Each DrawPeg call then
 * moves the peg to the position of the interpolated hole, asked of the PegBoardCanvas, and draws
 * it. Its return value tells the caller whether more frames are needed.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class Peg implements Comparable<Peg> {

    public int ColorIndex;
    private Bitmap pegBitmap;
    public float PositionX;
    public float PositionY;
    public int PegHoleIndex;
    public int PegID;

    /**
     * Decoded once, on the first construction, and shared by every peg.
     */
    private static Bitmap redPegBitmap;
    private static Bitmap bluePegBitmap;
    private static Bitmap whitePegBitmap;
    private static float pegBitmapScalar = 1;

    private float pegOffsetX;
    private float pegOffsetY;
    /**
     * The point of the bitmap, as fractions of its size, that is placed on the peg position.
     */
    private float pegPivotPercentX = 0.84f;
    private float pegPivotPercentY = 0.87f;

    private Matrix matrix;

    private boolean isAnimating;
    private long animationStartTime;
    private long animationDuration = 600;
    private float animationStartPegHole;
    private float animationEndPegHole;

    private PegBoardCanvas pegBoardCanvas;

    public Peg(Context context, int colorIndex) {
        if (redPegBitmap == null) {
            redPegBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.peg_side_red);
            bluePegBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.peg_side_blue);
            whitePegBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.peg_side_white);
        }

        ColorIndex = colorIndex;
        // 0 is red, 1 is blue, and any other value is white.
        switch (colorIndex) {
            case 0:
                pegBitmap = redPegBitmap;
                break;
            case 1:
                pegBitmap = bluePegBitmap;
                break;
            default:
                pegBitmap = whitePegBitmap;
                break;
        }

        matrix = new Matrix();
        pegOffsetX = -pegBitmap.getWidth() * pegPivotPercentX;
        pegOffsetY = -pegBitmap.getHeight() * pegPivotPercentY;
    }

    public void AnimateToPegHole(int startPegHole, int endPegHole, PegBoardCanvas pegBoardCanvas, long animationDuration) {
        this.pegBoardCanvas = pegBoardCanvas;
        this.animationStartPegHole = startPegHole;
        this.animationEndPegHole = endPegHole;

        // The peg's hole index changes at once, while its drawn position only follows over later
        // DrawPeg calls.
        this.PegHoleIndex = endPegHole;

        this.animationDuration = animationDuration;
        animationStartTime = System.currentTimeMillis();
        isAnimating = true;
    }

    public boolean DrawPeg(Canvas canvas, Paint paint) {
        if (isAnimating) {
            long timeNow = System.currentTimeMillis();
            if (timeNow > animationStartTime + animationDuration) {
                isAnimating = false;
            } else {
                float interpPercent = ((float)(timeNow - animationStartTime)) / animationDuration;
                // The hole index is truncated, so the peg steps hole by hole; going from 10 to 15,
                // at 50% it is at hole 12.
                int interpPegHoleIndex = (int)(animationStartPegHole + interpPercent * (animationEndPegHole - animationStartPegHole));
                Point point = pegBoardCanvas.FindPegHolePosition(ColorIndex, interpPegHoleIndex);
                PositionX = point.x;
                PositionY = point.y;
            }
        }

        // The shared scale is recomputed on each draw as 60% of the pegboard's current scale.
        pegBitmapScalar = 0.6f * PegBoardCanvas.pegboardBitmapScalar;

        //Scale, rotate and position the peg bitmap
        matrix.reset();
        matrix.preScale(pegBitmapScalar, pegBitmapScalar);
        matrix.preRotate(-15, -pegOffsetX, -pegOffsetY);
        // Scaling and rotation happen in bitmap space about the pivot; the shift then places the
        // scaled pivot exactly on PositionX, PositionY.
        matrix.postTranslate(PositionX + pegBitmapScalar * pegOffsetX, PositionY + pegBitmapScalar * pegOffsetY);
        canvas.drawBitmap(pegBitmap, matrix, paint);

        return isAnimating;
    }

    /**
     * Orders by Y, then by X when the Ys are equal. Differences are truncated to int, so Ys of
     * 10.0 and 10.5 compare as equal.
     */
    public int compareTo(Peg peg) {
        if (this.PositionY == peg.PositionY)
            return (int)(this.PositionX - peg.PositionX);
        return (int)(this.PositionY - peg.PositionY);
    }
}
