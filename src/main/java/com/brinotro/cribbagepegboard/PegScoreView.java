/*
 * Draws a coloured callout bitmap next to an anchor point, with a score written inside it and
 * rotated a quarter turn. Twelve bitmaps, one for each of three colours and four quadrants, are
 * decoded into static fields on the first construction and shared by every instance. A caller sets
 * CurrentColor and CurrentQuadrant, calls SetPosition with the anchor and score, then calls Draw.
 * Draw picks the bitmap, scales and anchors it through a reused matrix, works out a square text
 * region for that quadrant, and hands the score to drawTextCentredRotated.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

public class PegScoreView
{
    /**
     * Static so that all instances share one decoded copy; the constructor fills all twelve
     * together the first time red0Bitmap is null.
     */
    private static Bitmap red0Bitmap;
    private static Bitmap red1Bitmap;
    private static Bitmap red2Bitmap;
    private static Bitmap red3Bitmap;

    private static Bitmap blue0Bitmap;
    private static Bitmap blue1Bitmap;
    private static Bitmap blue2Bitmap;
    private static Bitmap blue3Bitmap;

    private static Bitmap white0Bitmap;
    private static Bitmap white1Bitmap;
    private static Bitmap white2Bitmap;
    private static Bitmap white3Bitmap;

    /**
     * Scale that makes a bitmap 150 dip wide on screen, for example dipScalar 2 and a 200 px
     * bitmap give 300 / 200 = 1.5.
     */
    private float scoreViewScalar;

    public float PositionX;
    public float PositionY;
    /**
     * Selects both the bitmap variant and which corner of it sits on the anchor point; values
     * other than 0, 1 and 2 fall through to the quadrant 3 case.
     */
    public int CurrentQuadrant;
    public int CurrentScore;
    /**
     * 0 picks red, 1 blue, and any other value white.
     */
    public int CurrentColor;

    /**
     * Converts dip sizes to pixels for the bitmap width (150) and text sizes (24 and 60).
     */
    private float dipScalar;

    private Paint paint;
    private TextPaint textPaint;
    private Matrix matrix;

    public PegScoreView( Context context, float dipScalar )
    {
        // Only red0Bitmap is tested, because the twelve fields are only ever assigned together in
        // this block.
        if( red0Bitmap == null )
        {
            red0Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_red_0 );
            red1Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_red_1 );
            red2Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_red_2 );
            red3Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_red_3 );
            blue0Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_blue_0 );
            blue1Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_blue_1 );
            blue2Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_blue_2 );
            blue3Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_blue_3 );
            white0Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_white_0 );
            white1Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_white_1 );
            white2Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_white_2 );
            white3Bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.peg_score_view_white_3 );
        }

        this.dipScalar = dipScalar;

        textRegion = new RectF();

        // Depends on the bitmaps being decoded above, since it divides by the red bitmap's pixel
        // width; every variant is then drawn with this same scale.
        scoreViewScalar = this.dipScalar * 150 / red0Bitmap.getWidth();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle( Paint.Style.FILL );
        textPaint.setColor( Color.WHITE );
        // This size is replaced by dipScalar * 60 on every Draw before any text is drawn.
        textPaint.setTextSize( this.dipScalar * 24 );
        matrix = new Matrix();

        CurrentQuadrant = 0;
    }

    /**
     * Changes only the anchor and score; colour and quadrant keep whatever the caller last set.
     */
    public void SetPosition( float x, float y, int score )
    {
        PositionX = x;
        PositionY = y;
        CurrentScore = score;
    }

    public void Draw( Canvas canvas )
    {
        Bitmap bmp;

        // The matrix is shared between calls, so it is reset first. Scale comes before the
        // translation, so the offsets below are screen pixels and are not scaled again.
        matrix.reset();
        matrix.preScale(scoreViewScalar, scoreViewScalar);

        switch( CurrentQuadrant )
        {
            case 0:
                switch( CurrentColor )
                {
                    case 0:
                        bmp = red0Bitmap;
                        break;
                    case 1:
                        bmp = blue0Bitmap;
                        break;
                    default:
                    case 2:
                        bmp = white0Bitmap;
                        break;
                }
                // Quadrant 0 puts the bitmap's bottom-left corner on the anchor, shifting it up by
                // its scaled height.
                matrix.postTranslate( PositionX, PositionY - bmp.getHeight() * scoreViewScalar );
                break;
            case 1:
                switch( CurrentColor )
                {
                    case 0:
                        bmp = red1Bitmap;
                        break;
                    case 1:
                        bmp = blue1Bitmap;
                        break;
                    default:
                    case 2:
                        bmp = white1Bitmap;
                        break;
                }
                // Quadrant 1 puts the top-left corner on the anchor.
                matrix.postTranslate( PositionX, PositionY );
                break;
            case 2:
                switch( CurrentColor )
                {
                    case 0:
                        bmp = red2Bitmap;
                        break;
                    case 1:
                        bmp = blue2Bitmap;
                        break;
                    default:
                    case 2:
                        bmp = white2Bitmap;
                        break;
                }
                // Quadrant 2 puts the bottom-right corner on the anchor.
                matrix.postTranslate( PositionX - bmp.getWidth() * scoreViewScalar, PositionY - bmp.getHeight() * scoreViewScalar );
                break;
            default:
            case 3:
                switch( CurrentColor )
                {
                    case 0:
                        bmp = red3Bitmap;
                        break;
                    case 1:
                        bmp = blue3Bitmap;
                        break;
                    default:
                    case 2:
                        bmp = white3Bitmap;
                        break;
                }
                // Quadrant 3 puts the top-right corner on the anchor.
                matrix.postTranslate( PositionX - bmp.getWidth() * scoreViewScalar, PositionY );
                break;
        }

        paint.setAlpha(255);
        canvas.drawBitmap( bmp, matrix, paint );

        // The text region is a square whose side is a fraction of the scaled bitmap width, offset
        // differently per quadrant. For example, in quadrant 0 with a scaled width of 300, the
        // side is 213 and left is x + 300 - 213 = x + 87.
        switch( CurrentQuadrant )
        {
            case 0:
                float textViewSize = bmp.getWidth() * scoreViewScalar * 0.71f;
                textRegion.left = ( PositionX + bmp.getWidth() * scoreViewScalar ) - textViewSize;
                textRegion.right = textRegion.left + textViewSize;
                textRegion.top = PositionY - bmp.getHeight() * scoreViewScalar * 0.9f;
                textRegion.bottom = textRegion.top + textViewSize;
                break;
            case 1:
                textViewSize = bmp.getWidth() * scoreViewScalar * 0.68f;
                textRegion.left = ( PositionX + bmp.getWidth() * scoreViewScalar ) - textViewSize;
                textRegion.right = textRegion.left + textViewSize;
                textRegion.top = PositionY + bmp.getHeight() * scoreViewScalar * 0.29f;
                textRegion.bottom = textRegion.top + textViewSize;
                break;
            case 2:
                textViewSize = bmp.getWidth() * scoreViewScalar * 0.64f;
                textRegion.left = ( PositionX - bmp.getWidth() * scoreViewScalar * 0.9f );
                textRegion.right = textRegion.left + textViewSize;
                textRegion.top = PositionY - bmp.getHeight() * scoreViewScalar * 0.9f;
                textRegion.bottom = textRegion.top + textViewSize;
                break;
            default:
            case 3:
                textViewSize = bmp.getWidth() * scoreViewScalar * 0.67f;
                textRegion.left = ( PositionX - bmp.getWidth() * scoreViewScalar * 0.92f);
                textRegion.right = textRegion.left + textViewSize;
                textRegion.top = PositionY + bmp.getHeight() * scoreViewScalar * 0.3f;
                textRegion.bottom = textRegion.top + textViewSize;
                break;
        }

        String score;
        // A zero or negative score shows "-" instead of a number.
        if( CurrentScore <= 0 )
            score = "-";
        else
            score = String.format( "%d", CurrentScore );

        // Colour, style and size are set again on each draw, so the paint's final state does not
        // depend on the constructor's settings.
        textPaint.setColor( Color.WHITE );
        textPaint.setStyle( Paint.Style.FILL );
        textPaint.setTextSize( dipScalar * 60 );

        drawTextCentredRotated( canvas, textPaint, score,textRegion.left + textRegion.width() * 0.5f, textRegion.top + textRegion.height() * 0.5f );
    }

    /**
     * Reused on each call so that measuring text does not allocate a new Rect every frame.
     */
    private final Rect textBounds = new Rect();
    /**
     * Moves the origin to the centre point and rotates -90 degrees, so the text reads bottom to
     * top. It then offsets by the measured glyph bounds' centre, so the visible text is centred on
     * the point rather than on its baseline. save and restore undo the transform for later
     * drawing.
     */
    public void drawTextCentredRotated(Canvas canvas, Paint paint, String text, float centerX, float centerY ) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate( -90);
        canvas.drawText(text, -textBounds.exactCenterX(), -textBounds.exactCenterY(), paint);
        canvas.restore();
    }

    /**
     * Allocated once in the constructor and overwritten by each Draw.
     */
    private RectF textRegion;
}
