/*
 * Draws a black strip of four suit icons in a row (heart, club, diamond, spade from the left) and
 * lets a touch or drag pick one. The touch's x coordinate selects a column, and SetSelectedSuit
 * rebuilds every icon matrix so the chosen icon is full size and opaque while the others shrink to
 * three quarters and fade. Each selection is also pushed to cardSelectorView once that field has
 * been assigned.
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
import android.view.MotionEvent;
import android.view.View;

/**
 * View that allows selection of suit.
 */
public class SuitSelectorView extends View {
    private static float unselectedScale = 0.75f;
    /**
     * Bitmaps are static so all instances share one decode; each is loaded only while it is still
     * null.
     */
    private static Bitmap heartImage;
    private static Bitmap diamondImage;
    private static Bitmap spadeImage;
    private static Bitmap clubImage;

    private Matrix heartMatrix = new Matrix();
    private Matrix diamondMatrix = new Matrix();
    private Matrix clubMatrix = new Matrix();
    private Matrix spadeMatrix = new Matrix();
    private Suit selectedSuit = Suit.Heart;
    private Paint paint;
    private float dipScalar;
    /**
     * Static pixel sizes that Initialize recomputes from the density of each new instance's
     * context.
     */
    private static float spacing;
    private static float imageHalfWidth;
    private static float verticalOffset;
    /**
     * Receives every selection made through SetSelectedSuit when non-null; it is still null during
     * construction, so the initial Heart selection is not forwarded.
     */
    public CardSelectorView cardSelectorView;

    public SuitSelectorView(Context context) {
        super(context);
        Initialize(context);
    }

    public SuitSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize(context);
    }

    private void Initialize(Context context){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = context.getResources();
        dipScalar = resources.getDisplayMetrics().density;
        // At density 2, spacing is 70 px, imageHalfWidth is 35 px and verticalOffset is 20 px, so
        // columns start at x = 0, 70, 140 and 210.
        spacing = 35 * dipScalar;
        imageHalfWidth = 17.5f * dipScalar;
        verticalOffset = 10 * dipScalar;

        if(heartImage == null)
            heartImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.suit_selector_heart);
        if(diamondImage == null)
            diamondImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.suit_selector_diamond);
        if(spadeImage == null)
            spadeImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.suit_selector_spade);
        if(clubImage == null)
            clubImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.suit_selector_club);

        // Builds the matrices for the default Heart selection before the first draw.
        SetSelectedSuit(selectedSuit);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                final float touchX = motionEvent.getX();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        // Columns are tested from the right. With spacing 70, x = 150 exceeds 140
                        // but not 210, so Diamond is chosen; an x of zero or less picks nothing.
                        // The inequality checks skip redundant redraws and forwarding while a drag
                        // stays within one column.
                        if(touchX > spacing * 3) {
                            if (selectedSuit != Suit.Spade)
                                SetSelectedSuit(Suit.Spade);
                        } else if(touchX > spacing * 2) {
                            if (selectedSuit != Suit.Diamond)
                                SetSelectedSuit(Suit.Diamond);
                        } else if(touchX > spacing) {
                            if (selectedSuit != Suit.Club)
                                SetSelectedSuit(Suit.Club);
                        } else if(touchX > 0) {
                            if (selectedSuit != Suit.Heart)
                                SetSelectedSuit(Suit.Heart);
                        }
                        // Consuming DOWN keeps MOVE events arriving, so dragging updates the
                        // choice; all other actions return false.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void SetSelectedSuit(Suit aSuit) {
        selectedSuit = aSuit;

        // The post operations below accumulate, so without this reset each call would compound the
        // scale and the offsets.
        heartMatrix.reset();
        clubMatrix.reset();
        diamondMatrix.reset();
        spadeMatrix.reset();

        // Shift, scale, then shift back, so scaling happens about (imageHalfWidth,
        // imageHalfWidth). With a half width of 35 and a scale of 0.75, the top-left corner goes
        // from 0 to -35, then to -26.25, then to 8.75 px.
        heartMatrix.preTranslate(-imageHalfWidth, -imageHalfWidth);
        clubMatrix.preTranslate(-imageHalfWidth, -imageHalfWidth);
        diamondMatrix.preTranslate(-imageHalfWidth, -imageHalfWidth);
        spadeMatrix.preTranslate(-imageHalfWidth, -imageHalfWidth);

        //unselected ones are scaled down
        switch(selectedSuit){
            case Heart: {
                diamondMatrix.postScale(unselectedScale, unselectedScale);
                clubMatrix.postScale(unselectedScale, unselectedScale);
                spadeMatrix.postScale(unselectedScale, unselectedScale);
                break;
            }
            case Diamond: {
                heartMatrix.postScale(unselectedScale, unselectedScale);
                clubMatrix.postScale(unselectedScale, unselectedScale);
                spadeMatrix.postScale(unselectedScale, unselectedScale);
                break;
            }
            case Club: {
                heartMatrix.postScale(unselectedScale, unselectedScale);
                diamondMatrix.postScale(unselectedScale, unselectedScale);
                spadeMatrix.postScale(unselectedScale, unselectedScale);
                break;
            }
            case Spade: {
                heartMatrix.postScale(unselectedScale, unselectedScale);
                clubMatrix.postScale(unselectedScale, unselectedScale);
                diamondMatrix.postScale(unselectedScale, unselectedScale);
                break;
            }
        }

        //translate back because this object is easier to manipulate if we consider (0,0) to be the center of the image
        heartMatrix.postTranslate(imageHalfWidth, imageHalfWidth);
        clubMatrix.postTranslate(imageHalfWidth, imageHalfWidth);
        diamondMatrix.postTranslate(imageHalfWidth, imageHalfWidth);
        spadeMatrix.postTranslate(imageHalfWidth, imageHalfWidth);

        //spread out the suit images
        heartMatrix.postTranslate(0, verticalOffset);
        spadeMatrix.postTranslate(spacing * 3, verticalOffset);
        clubMatrix.postTranslate(spacing, verticalOffset);
        diamondMatrix.postTranslate(spacing * 2, verticalOffset);

        // Requests a redraw so the new matrices appear.
        invalidate();

        if(cardSelectorView != null)
            cardSelectorView.SetSelectedSuit(selectedSuit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        //draw the selected one fully opaque, and the rest mostly transparent.
        if(selectedSuit == Suit.Heart){
            // The single shared paint is set before each bitmap: alpha 255 for the selected icon
            // and 90 out of 255 for the rest.
            paint.setAlpha(255);
        } else{
            paint.setAlpha(90);
        }
        canvas.drawBitmap(heartImage, heartMatrix, paint);
        if(selectedSuit == Suit.Club){
            paint.setAlpha(255);
        } else{
            paint.setAlpha(90);
        }
        canvas.drawBitmap(clubImage, clubMatrix, paint);
        if(selectedSuit == Suit.Diamond){
            paint.setAlpha(255);
        } else{
            paint.setAlpha(90);
        }
        canvas.drawBitmap(diamondImage, diamondMatrix, paint);
        if(selectedSuit == Suit.Spade){
            paint.setAlpha(255);
        } else{
            paint.setAlpha(90);
        }
        canvas.drawBitmap(spadeImage, spadeMatrix, paint);
        // Leaves the shared paint fully opaque after the last icon may have set it to 90.
        paint.setAlpha(255);
    }
}
