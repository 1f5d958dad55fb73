/*
 * Draws a scaled cribbage pegboard image with up to three pairs of coloured pegs, and lets the
 * user drag a peg along its lane to score. onDraw fits the board bitmap into the padded view and
 * turns each visible peg's hole index into pixels through per-lane tables of fractional hole
 * coordinates. It then draws the score board, the pegs, a fading first-move hint and a floating
 * score readout. handleTouch picks a peg on touch down, snaps it to the nearest allowed hole while
 * moving, and on release reports the move to the owning activity. The layout fields that onDraw
 * writes (margins, scalar, screen size) are read back by touch handling and FindPegHolePosition,
 * so those give correct pixels only after a first draw.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A plain View with no onTouchEvent override: touch input reaches the board only if a caller
 * forwards events to handleTouch.
 */
public class PegBoardCanvas extends View {

    /**
     * Each player has two pegs of one colour; the pair's hole indices together give that player's
     * last score.
     */
    public Peg redPeg0;
    public Peg redPeg1;
    /**
     * A colour's pegs are neither positioned, drawn nor hit-tested until PositionPegsForPlayer
     * turns its flag on.
     */
    public boolean redPegsAreVisible;
    public Peg bluePeg0;
    public Peg bluePeg1;
    public boolean bluePegsAreVisible;
    public Peg whitePeg0;
    public Peg whitePeg1;
    public boolean whitePegsAreVisible;

    /**
     * Set on touch down and cleared on release, so the score readout shows only during a drag.
     */
    public boolean isPegScoreViewVisible;
    public PegScoreView pegScoreView;
    /**
     * Drag state, valid only between ACTION_DOWN finding a peg and ACTION_UP or ACTION_CANCEL
     * clearing it; currentOtherPeg is always the dragged peg's partner of the same colour.
     */
    private Peg currentDraggedPeg;
    private Peg currentOtherPeg;
    /**
     * When the grabbed peg sits behind its partner, backPegMinimumLimit holds its starting hole so
     * the drag can't move it below where it began.
     */
    private boolean isMovingBackPeg;
    private int backPegMinimumLimit;
    /**
     * Hole index at touch down, compared on release to decide whether a PegMove is recorded.
     */
    private int CurrentDraggedPegStartingIndex;
    /**
     * Holds all six pegs and is re-sorted every frame, so the list order is the draw order.
     */
    private ArrayList<Peg> pegStack;
    /**
     * Start time for both fades; the fade-in start is set in the future to delay it, and
     * HideFirstMoveExplanation reuses the field as the fade-out start.
     */
    private long firstMoveAppearStartTime;
    private boolean isFirstMoveExplanationAppearing;
    private boolean isFirstMoveExplanationDisappearing;
    private boolean FirstMoveExplanationViewIsVisible;
    private Paint paint;
    /**
     * Static, so every instance decodes the board image again and overwrites the shared reference.
     */
    private static Bitmap pegBoardBackgroundBitmap;
    private Matrix pegBoardBackgroundMatrix;
    private float topMargin;
    private float leftMargin;
    private float pegboardBitmapWidth;
    private float pegboardBitmapHeight;
    /**
     * Width divided by height of the board bitmap, compared in onDraw with the padded view's ratio
     * to choose which side limits the scale.
     */
    private float pegboardBitmapRectRatio = 1f;
    /**
     * Padding values are given in dp here and multiplied by display density once in Initialize, so
     * they hold pixels afterwards.
     */
    private float leftPadding = 50f;
    private float topPadding = 20f;
    private float rightPadding = 50f;
    private float bottomPadding = 15f;
    private float advertisementPadding = 50f;
    private float dipScalar;
    /**
     * Refreshed from getWidth and getHeight on each draw; AdjustQuadrant reads them between draws.
     */
    float screenWidth;
    float screenHeight;
    /**
     * Static and public; onDraw rewrites it each frame as the board's pixels per bitmap pixel.
     */
    public static float pegboardBitmapScalar = 1f;
    private Matrix firstMoveMatrix = new Matrix();
    private Bitmap firstMoveBitmap;
    /**
     * Delay in milliseconds between frames while anything animates, about 66 frames per second.
     */
    private long animationTimerPeriod = 15L;
    private long firstMoveAppearDuration = 500;
    private long firstMoveDisappearDuration = 300;

    /**
     * Posted by onDraw only while some drawn element reports it is still animating, so the redraw
     * loop stops on its own once everything settles.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public PegBoardCanvas(Context context) {
        super(context);
        Initialize();
    }

    public PegBoardCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize();
    }

    /**
     * Both constructors run this setup, so the board bitmap, density and pegs exist before the
     * first layout or draw.
     */
    private void Initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The board size and aspect ratio below come from this decoded bitmap, so it must be
        // loaded before they are computed.
        pegBoardBackgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pegboard_path);
        pegBoardBackgroundMatrix = new Matrix();
        dipScalar = getResources().getDisplayMetrics().density;
        pegboardBitmapWidth = pegBoardBackgroundBitmap.getWidth();
        pegboardBitmapHeight = pegBoardBackgroundBitmap.getHeight();
        pegboardBitmapRectRatio = pegboardBitmapWidth / pegboardBitmapHeight;
        // PegIDs 0 to 5 give red, blue and white in pairs; ColorIndex 0 is red, 1 blue and 2
        // white, and PegMove records carry the PegID.
        pegStack = new ArrayList<Peg>(6);

        redPeg0 = new Peg(getContext(), 0);
        redPeg0.PegID = 0;
        pegStack.add(redPeg0);
        redPeg1 = new Peg(getContext(), 0);
        redPeg1.PegID = 1;
        pegStack.add(redPeg1);
        bluePeg0 = new Peg(getContext(), 1);
        bluePeg0.PegID = 2;
        pegStack.add(bluePeg0);
        bluePeg1 = new Peg(getContext(), 1);
        bluePeg1.PegID = 3;
        pegStack.add(bluePeg1);
        whitePeg0 = new Peg(getContext(), 2);
        whitePeg0.PegID = 4;
        pegStack.add(whitePeg0);
        whitePeg1 = new Peg(getContext(), 2);
        whitePeg1.PegID = 5;
        pegStack.add(whitePeg1);

        pegScoreView = new PegScoreView(getContext(), dipScalar);
        // Converted from dp to pixels only after pegScoreView is built with the same density;
        // running Initialize twice would scale the padding twice.
        leftPadding *= dipScalar;
        topPadding *= dipScalar;
        rightPadding *= dipScalar;
        bottomPadding *= dipScalar;
        advertisementPadding *= dipScalar;

        // scoreBoardView is declared further down but must be created here, because onDraw uses it
        // on every frame.
        scoreBoardView = new ScoreBoardView(getContext(), dipScalar);


        firstMoveBitmap =  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.first_move_instructions);

        // Fills the lane tables last; nothing above reads them, but onDraw and touch handling
        // index them.
        InitializePegHolePositions();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);
        screenWidth = getWidth();
        screenHeight = getHeight();
        pegBoardBackgroundMatrix.reset();
        // Aspect ratio of the area left for the board after side padding and top, bottom and
        // advertisement padding.
        float canvasRatio = (screenWidth - leftPadding - rightPadding) / (screenHeight - topPadding - bottomPadding - advertisementPadding);
        // A wider bitmap fits to the width and is centred vertically, otherwise it fits to the
        // height and is centred horizontally. Example: a 1000x500 bitmap (ratio 2) in a 900x900
        // area (ratio 1) gives scalar 0.9, leftMargin 0 and topMargin 0.5*(900-450)=225.
        if(pegboardBitmapRectRatio > canvasRatio) {
            pegboardBitmapScalar = ((screenWidth - leftPadding - rightPadding) / pegboardBitmapWidth);
            leftMargin = 0f;
            topMargin = 0.5f * (screenHeight - topPadding - bottomPadding - advertisementPadding - pegboardBitmapHeight * pegboardBitmapScalar);
        }
        else {
            pegboardBitmapScalar = ((screenHeight - topPadding - bottomPadding - advertisementPadding) / pegboardBitmapHeight);
            leftMargin = 0.5f * (screenWidth - leftPadding - rightPadding - pegboardBitmapWidth * pegboardBitmapScalar);
            topMargin = 0f;
        }
        // Scaling is applied before the translate, so the offsets are in screen pixels and are not
        // scaled.
        pegBoardBackgroundMatrix.preScale(pegboardBitmapScalar, pegboardBitmapScalar);
        pegBoardBackgroundMatrix.postTranslate(leftMargin + leftPadding, topMargin + topPadding);
        canvas.drawBitmap(pegBoardBackgroundBitmap, pegBoardBackgroundMatrix, paint);

        // The score board strip is set every frame: 40dp wide at 3dp from the left, running from
        // 5dp down to 50dp above the advertisement padding, so it follows view size changes.
        scoreBoardView.region.left = 3f * dipScalar;
        scoreBoardView.region.right = scoreBoardView.region.left + 40f * dipScalar;
        scoreBoardView.region.top = 5f * dipScalar;
        scoreBoardView.region.bottom = screenHeight - advertisementPadding - 50f * dipScalar;

        // Draw's return value starts the animation flag; each peg and the hint fade can only add
        // to it.
        boolean needsAnimationRefresh = scoreBoardView.Draw(canvas);

        // Peg pixel position is padding + margin + fraction * bitmap size * scalar. Example: x
        // fraction 0.5, bitmap width 1000, scalar 0.9 gives 450 px past leftPadding + leftMargin.
        // Red pegs read lane table 0.
        if(redPegsAreVisible) {
            redPeg0.PositionX = leftPadding + leftMargin + (float)(pegPoints0_x[redPeg0.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            redPeg0.PositionY = topPadding + topMargin + (float)(pegPoints0_y[redPeg0.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);

            redPeg1.PositionX = leftPadding + leftMargin + (float)(pegPoints0_x[redPeg1.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            redPeg1.PositionY = topPadding + topMargin + (float)(pegPoints0_y[redPeg1.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);
        }

        // Blue pegs use lane table 2, not table 1.
        if(bluePegsAreVisible) {
            bluePeg0.PositionX = leftPadding + leftMargin + (float)(pegPoints2_x[bluePeg0.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            bluePeg0.PositionY = topPadding + topMargin + (float)(pegPoints2_y[bluePeg0.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);

            bluePeg1.PositionX = leftPadding + leftMargin + (float)(pegPoints2_x[bluePeg1.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            bluePeg1.PositionY = topPadding + topMargin + (float)(pegPoints2_y[bluePeg1.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);
        }

        // White pegs use lane table 1.
        if(whitePegsAreVisible) {
            whitePeg0.PositionX = leftPadding + leftMargin + (float)(pegPoints1_x[whitePeg0.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            whitePeg0.PositionY = topPadding + topMargin + (float)(pegPoints1_y[whitePeg0.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);

            whitePeg1.PositionX = leftPadding + leftMargin + (float)(pegPoints1_x[whitePeg1.PegHoleIndex] * pegboardBitmapWidth * pegboardBitmapScalar);
            whitePeg1.PositionY = topPadding + topMargin + (float)(pegPoints1_y[whitePeg1.PegHoleIndex] * pegboardBitmapHeight * pegboardBitmapScalar);
        }

        // Sorting relies on Peg's own comparison to set stacking, so pegs later in the list are
        // drawn over earlier ones.
        Collections.sort(pegStack);

        for(Peg peg : pegStack) {
            // Hidden colours are skipped entirely, and their DrawPeg results can't keep the
            // animation loop going.
            if(peg.ColorIndex == 0 && redPegsAreVisible)
                needsAnimationRefresh |= peg.DrawPeg(canvas, paint);
            else if(peg.ColorIndex == 1 && bluePegsAreVisible)
                needsAnimationRefresh |= peg.DrawPeg(canvas, paint);
            else if(peg.ColorIndex == 2 && whitePegsAreVisible)
                needsAnimationRefresh |= peg.DrawPeg(canvas, paint);
        }
        // Drawn while shown and through both fades; after the fade-out ends the last frame draws
        // it at alpha 0.
        if(FirstMoveExplanationViewIsVisible || isFirstMoveExplanationAppearing || isFirstMoveExplanationDisappearing) {
            // The hint is anchored at hole 0 of lane table 2, the same place blue pegs use for
            // hole 0.
            float firstMovePositionX = leftPadding + leftMargin + (float)(pegPoints2_x[0] * pegboardBitmapWidth * pegboardBitmapScalar);
            float firstMovePositionY = topPadding + topMargin + (float)(pegPoints2_y[0] * pegboardBitmapHeight * pegboardBitmapScalar);

            // Scales the hint image so its on-screen width is 200dp whatever its pixel width.
            float firstMoveScalar = dipScalar * 200f / firstMoveBitmap.getWidth();

            float firstMoveAnimationOffsetX = 0f;
            float firstMoveAnimationOffsetY = 0f;
            float firstMoveBitmapHeight = firstMoveBitmap.getHeight();

            firstMoveMatrix.reset();
            // In bitmap pixels, the image is raised by 88% of its height before scaling, so most
            // of it sits above the anchor hole and the bottom 12% hangs below; it is then placed
            // 5dp right of the hole.
            firstMoveMatrix.preTranslate(firstMoveAnimationOffsetX, -firstMoveBitmapHeight * 0.88f + firstMoveAnimationOffsetY);
            firstMoveMatrix.postScale(firstMoveScalar, firstMoveScalar);
            firstMoveMatrix.postTranslate(firstMovePositionX + 5 * dipScalar, firstMovePositionY);

            // Fade-in: delta runs from 0 to 1 over firstMoveAppearDuration. Because the start time
            // is set 500 ms ahead, delta is negative at first and clamps to 0, which holds the
            // image invisible. Example: 250 ms after start gives delta 0.5 and alpha 127.
            if(isFirstMoveExplanationAppearing) {
                long systemCurrentMillis = System.currentTimeMillis();
                if(systemCurrentMillis > firstMoveAppearStartTime + firstMoveAppearDuration) {
                    isFirstMoveExplanationAppearing = false;
                }
                else {
                    float delta = (float)(systemCurrentMillis - firstMoveAppearStartTime) / firstMoveAppearDuration;
                    if(delta < 0f)
                        delta = 0f;
                    int alpha = (int)(255f * delta);
                    paint.setAlpha(alpha);
                }
            }
            else if(isFirstMoveExplanationDisappearing) {
                long systemCurrentMillis = System.currentTimeMillis();
                if(systemCurrentMillis > firstMoveAppearStartTime + firstMoveDisappearDuration) {
                    isFirstMoveExplanationDisappearing = false;
                    paint.setAlpha(0);
                }
                else {
                    float delta = (float)(systemCurrentMillis - firstMoveAppearStartTime) / firstMoveDisappearDuration;
                    if(delta < 0f)
                        delta = 0f;
                    int alpha = (int)(255f * (1f - delta));
                    paint.setAlpha(alpha);
                }
            }
            else {
                paint.setAlpha(255);
            }

            // A fade still running keeps the refresh loop posting frames until it finishes.
            needsAnimationRefresh |= isFirstMoveExplanationAppearing;
            needsAnimationRefresh |= isFirstMoveExplanationDisappearing;

            canvas.drawBitmap(firstMoveBitmap, firstMoveMatrix, paint);
            // The Paint is shared with the background and pegs, so its alpha goes back to full
            // after the hint draw.
            paint.setAlpha(255);
        }
        if(isPegScoreViewVisible)
            pegScoreView.Draw(canvas);
        // Nothing is posted once all parts report they are still, so an idle board costs no
        // frames.
        if(needsAnimationRefresh) {
            postDelayed(animationRunnable, animationTimerPeriod);
        }
    }

    public void ShowFirstMoveExplanation() {
        // Calling it again while shown does not restart the fade.
        if(FirstMoveExplanationViewIsVisible == true)
            return;
        // Adds a 500 ms delay before the fade-in starts, as the clamp in onDraw shows.
        firstMoveAppearStartTime = System.currentTimeMillis() + 500;
        isFirstMoveExplanationAppearing = true;
        isFirstMoveExplanationDisappearing = false;
        FirstMoveExplanationViewIsVisible = true;
        invalidate();
    }

    public void HideFirstMoveExplanation() {
        // Does nothing when the hint is already hidden, so a touch-down with no hint showing
        // doesn't start a fade-out.
        if(FirstMoveExplanationViewIsVisible == false)
            return;
        firstMoveAppearStartTime = System.currentTimeMillis();
        isFirstMoveExplanationAppearing = false;
        isFirstMoveExplanationDisappearing = true;
        FirstMoveExplanationViewIsVisible = false;
        invalidate();
    }

    /**
     * playerIndex 0 maps to red, 1 to blue and any other value to white; hole indices are stored
     * as given and used to index that colour's lane tables on the next draw.
     */
    public void PositionPegsForPlayer(int playerIndex, int pegIndex0, int pegIndex1) {
        switch(playerIndex) {
            case 0:
                redPeg0.PegHoleIndex = pegIndex0;
                redPeg1.PegHoleIndex = pegIndex1;
                redPegsAreVisible = true;
                break;
            case 1:
                bluePeg0.PegHoleIndex = pegIndex0;
                bluePeg1.PegHoleIndex = pegIndex1;
                bluePegsAreVisible = true;
                break;
            default:
                whitePeg0.PegHoleIndex = pegIndex0;
                whitePeg1.PegHoleIndex = pegIndex1;
                whitePegsAreVisible = true;
                break;
        }
        invalidate();
    }

    /**
     * Not an override: the owner must forward touch events here. It returns true for down, move,
     * up and cancel, and false for any other action.
     */
    public boolean handleTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();
        // The reverse of the onDraw mapping, turning pixels into fractions of the bitmap's width
        // and height, the units of the lane tables; it uses the margins and scalar from the last
        // draw.
        float touchXNormalized = (touchX - leftPadding - leftMargin) / (pegboardBitmapWidth * pegboardBitmapScalar);
        float touchYNormalized = (touchY - topPadding - topMargin) / (pegboardBitmapHeight * pegboardBitmapScalar);
        switch(action) {
            case MotionEvent.ACTION_DOWN: {

                // With favouring on, only the peg of each visible colour with the smaller hole
                // index can be picked, and only within the 40dp hit radius.
                currentDraggedPeg = FindClosestPeg(touchX, touchY, true);
                if (currentDraggedPeg != null) {
                    switch(currentDraggedPeg.ColorIndex) {
                        case 0:
                            currentOtherPeg = currentDraggedPeg == redPeg0 ? redPeg1 : redPeg0;
                            break;

                        case 1:
                            currentOtherPeg = currentDraggedPeg == bluePeg0 ? bluePeg1 : bluePeg0;
                            break;


                        default:
                            currentOtherPeg = currentDraggedPeg == whitePeg0 ? whitePeg1 : whitePeg0;
                            break;
                    }
                    // Since the picked peg is the lower of its pair, this is true except when both
                    // pegs share a hole.
                    isMovingBackPeg = currentDraggedPeg.PegHoleIndex < currentOtherPeg.PegHoleIndex;
                    if(isMovingBackPeg)
                        backPegMinimumLimit = currentDraggedPeg.PegHoleIndex;
                    // Shown score is the gap between the pegs, minus one when the partner is still
                    // at hole 0. Example: partner at 10, dragged at 15 gives 5; partner at 0,
                    // dragged at 5 gives 4.
                    int currentScore = currentDraggedPeg.PegHoleIndex - currentOtherPeg.PegHoleIndex;
                    if(currentOtherPeg.PegHoleIndex == 0)
                        currentScore--;
                    pegScoreView.PositionX = currentDraggedPeg.PositionX;
                    pegScoreView.PositionY = currentDraggedPeg.PositionY;
                    pegScoreView.CurrentScore = currentScore;
                    pegScoreView.CurrentColor = currentDraggedPeg.ColorIndex;
                    CurrentDraggedPegStartingIndex = currentDraggedPeg.PegHoleIndex;

                    // Starting quadrant comes from hole-index bands: below 20 gives 0, below 40
                    // gives 1, below 65 gives 3, below 105 gives 2, and any higher index gives 3;
                    // AdjustQuadrant may then change it using screen edges.
                    if(currentDraggedPeg.PegHoleIndex < 20)
                        pegScoreView.CurrentQuadrant = 0;
                    else if (currentDraggedPeg.PegHoleIndex < 40)
                        pegScoreView.CurrentQuadrant = 1;
                    else if(currentDraggedPeg.PegHoleIndex < 65)
                        pegScoreView.CurrentQuadrant = 3;
                    else if(currentDraggedPeg.PegHoleIndex < 105)
                        pegScoreView.CurrentQuadrant = 2;
                    else
                        pegScoreView.CurrentQuadrant = 3;

                    AdjustQuadrant();

                    // The first real grab dismisses the first-move hint.
                    HideFirstMoveExplanation();

                    isPegScoreViewVisible = true;
                }
                // Redraws even when no peg was hit, and still returns true, so the gesture is kept
                // for later move and up events.
                invalidate();

                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                if(currentDraggedPeg != null) {
                    // Candidate holes run from 29 behind the partner to the end index, exclusive.
                    // Example: partner at 40 gives 11 to 69, skipping 40. A back peg can't go
                    // below its starting hole, and a partner at hole 0 limits the range to holes 0
                    // to 30.
                    int startHoleIndex = currentOtherPeg.PegHoleIndex - 29;
                    if(isMovingBackPeg)
                        startHoleIndex = backPegMinimumLimit;

                    int endHoleIndex;
                    if(currentOtherPeg.PegHoleIndex == 0)
                        endHoleIndex = 31;
                    else
                        endHoleIndex = currentOtherPeg.PegHoleIndex + 30;
                    int excludedHoleIndex = currentOtherPeg.PegHoleIndex;
                    int pegHoleTarget = FindClosestPegHoleIndex(currentDraggedPeg, touchXNormalized, touchYNormalized, startHoleIndex, endHoleIndex, excludedHoleIndex);
                    // Acts only when the nearest allowed hole changes, so the peg jumps hole to
                    // hole instead of following the finger, and unchanged moves cause no redraw.
                    if (pegHoleTarget != currentDraggedPeg.PegHoleIndex) {
                        double targetHolePoint_x;
                        double targetHolePoint_y;
                        // Same colour-to-table mapping as onDraw: red uses 0, blue 2, white 1.
                        switch(currentDraggedPeg.ColorIndex) {
                            case 0:
                                targetHolePoint_x = pegPoints0_x[pegHoleTarget];
                                targetHolePoint_y = pegPoints0_y[pegHoleTarget];
                                break;
                            case 1:
                                targetHolePoint_x = pegPoints2_x[pegHoleTarget];
                                targetHolePoint_y = pegPoints2_y[pegHoleTarget];
                                break;
                            default:
                                targetHolePoint_x = pegPoints1_x[pegHoleTarget];
                                targetHolePoint_y = pegPoints1_y[pegHoleTarget];
                        }

                        float targetHolePositionX = leftPadding + leftMargin + (float)(targetHolePoint_x * pegboardBitmapWidth * pegboardBitmapScalar);
                        float targetHolePositionY = topPadding + topMargin + (float)(targetHolePoint_y * pegboardBitmapHeight * pegboardBitmapScalar);
                        currentDraggedPeg.PegHoleIndex = pegHoleTarget;
                        currentDraggedPeg.PositionX = targetHolePositionX;
                        currentDraggedPeg.PositionY = targetHolePositionY;

                        // Same score rule as on touch down, recomputed for the new hole.
                        int currentScore = currentDraggedPeg.PegHoleIndex - currentOtherPeg.PegHoleIndex;
                        if(currentOtherPeg.PegHoleIndex == 0)
                            currentScore--;
                        pegScoreView.SetPosition(targetHolePositionX, targetHolePositionY, currentScore);
                        AdjustQuadrant();
                        invalidate();
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if(currentDraggedPeg != null) {
                    // The game score is updated on every release of a grabbed peg, but a PegMove
                    // is recorded and game over checked only when the peg ended in a different
                    // hole; parent must be set before any drag ends.
                    parent.UpdateGameScore();
                    if(CurrentDraggedPegStartingIndex != currentDraggedPeg.PegHoleIndex) {
                        PegMove pegMove = new PegMove(currentDraggedPeg.PegID, CurrentDraggedPegStartingIndex, currentDraggedPeg.PegHoleIndex);
                        parent.AddPegMoveToGame(pegMove);
                        parent.DetectGameOver();
                    }
                }
                // Cleared even when no peg was grabbed, so a later move event without a new down
                // does nothing.
                currentDraggedPeg = null;
                currentOtherPeg = null;
                isPegScoreViewVisible = false;
                invalidate();
                return true;
            }

            //  Return false for any unknown button actions.
            default:
                break;
        }
        return false;
    }

    /**
     * Converts a colour and hole index into view pixels with the layout from the last draw,
     * truncating to whole pixels. Colours map to tables as in onDraw, and any index other than 0
     * or 1 reads lane table 1.
     */
    public Point FindPegHolePosition(int colorIndex, int holeIndex) {

        double newPegX;
        double newPegY;

        switch(colorIndex) {
            case 0:
                newPegX = pegPoints0_x[holeIndex];
                newPegY = pegPoints0_y[holeIndex];
                break;
            case 1:
                newPegX = pegPoints2_x[holeIndex];
                newPegY = pegPoints2_y[holeIndex];
                break;
            default:
                newPegX = pegPoints1_x[holeIndex];
                newPegY = pegPoints1_y[holeIndex];
        }

        float newPegPositionX = leftPadding + leftMargin + (float)(newPegX * pegboardBitmapWidth * pegboardBitmapScalar);
        float newPegPositionY = topPadding + topMargin + (float)(newPegY * pegboardBitmapHeight * pegboardBitmapScalar);

        return new Point((int)newPegPositionX, (int)newPegPositionY);
    }

    /**
     * At most one swap happens per call, using the readout's anchor against screen edges: 200dp
     * vertical clearance and 155dp horizontal clearance, with the advertisement padding counted as
     * off-screen at the bottom.
     */
    private void AdjustQuadrant() {
        // Quadrant 0 becomes 1 when the anchor is within 200dp of the top, otherwise 3 when within
        // 155dp of the right edge.
        if(pegScoreView.CurrentQuadrant == 0) {
            if(pegScoreView.PositionY < 200f * dipScalar)
                pegScoreView.CurrentQuadrant = 1;
            else if(pegScoreView.PositionX + 155 * dipScalar >= screenWidth)
                pegScoreView.CurrentQuadrant = 3;
        }
        else if(pegScoreView.CurrentQuadrant == 1) {
            // Quadrant 1 becomes 0 when within 155dp of the usable bottom, otherwise 3 when within
            // 155dp of the right edge.
            if(pegScoreView.PositionY + 155f * dipScalar >= screenHeight - advertisementPadding)
                pegScoreView.CurrentQuadrant = 0;
            else if(pegScoreView.PositionX + 155 * dipScalar >= screenWidth)
                pegScoreView.CurrentQuadrant = 3;
        }
        else if(pegScoreView.CurrentQuadrant == 2) {
            // Quadrant 2 becomes 3 when within 200dp of the top, otherwise 1 when within 155dp of
            // the left edge.
            if(pegScoreView.PositionY - 200f * dipScalar <= 0f)
                pegScoreView.CurrentQuadrant = 3;
            else if(pegScoreView.PositionX - 155 * dipScalar <= 0)
                pegScoreView.CurrentQuadrant = 1;
        }
        else {
            // Any other quadrant becomes 1 when within 155dp of the left edge, otherwise 2 when
            // within 200dp of the usable bottom.
            if(pegScoreView.PositionX - 155 * dipScalar <= 0)
                pegScoreView.CurrentQuadrant = 1;
            else if(pegScoreView.PositionY + 200f * dipScalar >= screenHeight - advertisementPadding)
                pegScoreView.CurrentQuadrant = 2;
        }
    }

    /**
     * Returns the nearest visible peg whose centre is within 40dp of the point, or null. It
     * compares squared pixel distances, so no square root is taken. Colours are checked red, blue,
     * white, and a later peg replaces the current pick only when strictly closer.
     */
    private Peg FindClosestPeg(double x, double y, boolean shouldFavorFrontPeg) {

        // The start threshold is (40dp) squared. Example: density 2 gives an 80 px radius and a
        // 6400 squared-pixel limit.
        double closestDist = 1600f * dipScalar * dipScalar;
        Peg closest = null;

        if(redPegsAreVisible) {
            if (shouldFavorFrontPeg) {
                Peg frontPeg;
                // On equal hole indices the second peg of the pair counts as the front one.
                frontPeg = redPeg0.PegHoleIndex < redPeg1.PegHoleIndex ? redPeg0 : redPeg1;
                double frontPegDist = (frontPeg.PositionX - x) * (frontPeg.PositionX - x) + (frontPeg.PositionY - y) * (frontPeg.PositionY - y);
                if (frontPegDist < closestDist) {
                    closest = frontPeg;
                    closestDist = frontPegDist;
                }
            }
            else {
                double dist = (redPeg0.PositionX - x) * (redPeg0.PositionX - x) + (redPeg0.PositionY - y) * (redPeg0.PositionY - y);
                if (dist < closestDist) {
                    closest = redPeg0;
                    closestDist = dist;
                }
                dist = (redPeg1.PositionX - x) * (redPeg1.PositionX - x) + (redPeg1.PositionY - y) * (redPeg1.PositionY - y);
                if (dist < closestDist) {
                    closest = redPeg1;
                    closestDist = dist;
                }
            }
        }
        if(bluePegsAreVisible) {
            if (shouldFavorFrontPeg) {
                Peg frontPeg;
                frontPeg = bluePeg0.PegHoleIndex < bluePeg1.PegHoleIndex ? bluePeg0 : bluePeg1;
                double frontPegDist = (frontPeg.PositionX - x) * (frontPeg.PositionX - x) + (frontPeg.PositionY - y) * (frontPeg.PositionY - y);
                if (frontPegDist < closestDist) {
                    closest = frontPeg;
                    closestDist = frontPegDist;
                }
            }
            else {
                double dist = (bluePeg0.PositionX - x) * (bluePeg0.PositionX - x) + (bluePeg0.PositionY - y) * (bluePeg0.PositionY - y);
                if (dist < closestDist) {
                    closest = bluePeg0;
                    closestDist = dist;
                }
                dist = (bluePeg1.PositionX - x) * (bluePeg1.PositionX - x) + (bluePeg1.PositionY - y) * (bluePeg1.PositionY - y);
                if (dist < closestDist) {
                    closest = bluePeg1;
                    closestDist = dist;
                }
            }
        }
        if(whitePegsAreVisible) {
            if (shouldFavorFrontPeg) {
                Peg frontPeg;
                frontPeg = whitePeg0.PegHoleIndex < whitePeg1.PegHoleIndex ? whitePeg0 : whitePeg1;
                double frontPegDist = (frontPeg.PositionX - x) * (frontPeg.PositionX - x) + (frontPeg.PositionY - y) * (frontPeg.PositionY - y);
                if (frontPegDist < closestDist) {
                    closest = frontPeg;
                }
            }
            else {
                double dist = (whitePeg0.PositionX - x) * (whitePeg0.PositionX - x) + (whitePeg0.PositionY - y) * (whitePeg0.PositionY - y);
                if (dist < closestDist) {
                    closest = whitePeg0;
                    closestDist = dist;
                }
                dist = (whitePeg1.PositionX - x) * (whitePeg1.PositionX - x) + (whitePeg1.PositionY - y) * (whitePeg1.PositionY - y);
                if (dist < closestDist) {
                    closest = whitePeg1;
                }
            }
        }

        return closest;
    }

    /**
     * Linear scan of the dragged peg's lane table for the hole nearest the normalised point, with
     * squared distance in fraction units. The range is clamped to 0 and 123, the upper bound is
     * exclusive, and one hole is skipped. It returns 0 when no hole qualifies.
     */
    private int FindClosestPegHoleIndex(Peg currentDraggedPeg, double x, double y, int minHoleIndex, int maxHoleIndex, int excludedHoleIndex) {
        int closestPegHoleIndex = 0;

        if(minHoleIndex < 0)
            minHoleIndex = 0;
        if(maxHoleIndex > 123)
            maxHoleIndex = 123;

        double[] holeArray_x;
        double[] holeArray_y;
        // Colour picks the lane table with the same mapping used for drawing.
        switch(currentDraggedPeg.ColorIndex) {
            case 0:
                holeArray_x = pegPoints0_x;
                holeArray_y = pegPoints0_y;
                break;
            case 1:
                holeArray_x = pegPoints2_x;
                holeArray_y = pegPoints2_y;
                break;
            default:
                holeArray_x = pegPoints1_x;
                holeArray_y = pegPoints1_y;
        }
        double closestDistance = Double.MAX_VALUE;
        double currentDistance;

        // Strict less-than keeps the lowest index when two holes are equally near.
        for (int i = minHoleIndex; i < maxHoleIndex; i++) {
            if(i == excludedHoleIndex)
                continue;

            currentDistance = (holeArray_x[i] - x) * (holeArray_x[i] - x) + (holeArray_y[i] - y) * (holeArray_y[i] - y);
            if (currentDistance < closestDistance) {
                closestPegHoleIndex = i;
                closestDistance = currentDistance;
            }
        }

        return closestPegHoleIndex;
    }

    /**
     * Owning activity, called back when a drag ends; it must be assigned by whoever creates the
     * view.
     */
    public MainActivity parent;
    public ScoreBoardView scoreBoardView;
    /**
     * Lane tables filled by InitializePegHolePositions; a hole's x and y sit at the same index in
     * the paired arrays.
     */
    public double[] pegPoints0_x;
    public double[] pegPoints0_y;
    public double[] pegPoints1_x;
    public double[] pegPoints1_y;
    public double[] pegPoints2_x;
    public double[] pegPoints2_y;

    // Hole positions per lane, as fractions of the pegboard bitmap's width and height.
    private void InitializePegHolePositions() {
        // Lane 0 is read for red pegs; this x array and pegPoints0_y must stay index-aligned and
        // cover every hole index the drag window or PositionPegsForPlayer can produce.
        pegPoints0_x = new double[] {
                0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150,
                0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150,
                0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150, 0.024150,
                0.024150, 0.029275, 0.046358, 0.089064, 0.160851, 0.236014, 0.302636, 0.345383, 0.386381, 0.430795,
                0.473501, 0.526499, 0.569205, 0.611911, 0.652909, 0.695656, 0.762278, 0.839149, 0.910936, 0.955351,
                0.974141, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974,
                0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974,
                0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974, 0.980974,
                0.980974, 0.974141, 0.958767, 0.912645, 0.835732, 0.760569, 0.646076, 0.564080, 0.494000, 0.447878,
                0.430795, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379,
                0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379,
                0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379, 0.427379,
                0.427379, 0.502583
        };

        // Vertical fractions for lane 0, matched by index to pegPoints0_x.
        pegPoints0_y = new double[] {
                0.902779, 0.880999, 0.837475, 0.814774, 0.792994, 0.770328, 0.748548, 0.720429,
                0.696842, 0.675062, 0.652361, 0.629696, 0.600656, 0.579797, 0.557096, 0.534430, 0.512650, 0.482725,
                0.460945, 0.437358, 0.416464, 0.393798, 0.365679, 0.342978, 0.320313, 0.298532, 0.276752, 0.246827,
                0.225047, 0.202346, 0.179680, 0.158786, 0.123406, 0.087142, 0.047194, 0.020881, 0.013621, 0.012735,
                0.012735, 0.012735, 0.012735, 0.012735, 0.012735, 0.012735, 0.012735, 0.012735, 0.012735, 0.013621,
                0.021801, 0.048115, 0.086221, 0.123406, 0.156980, 0.179680, 0.201461, 0.225047, 0.247712, 0.275832,
                0.297612, 0.321198, 0.342978, 0.365679, 0.393798, 0.416464, 0.438244, 0.460945, 0.483610, 0.512650,
                0.535316, 0.557096, 0.578876, 0.601577, 0.630581, 0.652361, 0.675062, 0.697728, 0.721314, 0.748548,
                0.771213, 0.793914, 0.815694, 0.838360, 0.872854, 0.912766, 0.953600, 0.976265, 0.988058, 0.987173,
                0.977186, 0.949952, 0.910960, 0.872854, 0.838360, 0.815694, 0.792994, 0.771213, 0.748548, 0.720429,
                0.697728, 0.675062, 0.653282, 0.630581, 0.602462, 0.578876, 0.557096, 0.535316, 0.512650, 0.483610,
                0.460945, 0.439164, 0.416464, 0.393798, 0.363837, 0.342978, 0.319392, 0.298532, 0.275832, 0.247712,
                0.225047, 0.202346, 0.180566, 0.156980, 0.127054
        };

        // Lane 1 is read for white pegs and for any colour index other than 0 or 1.
        pegPoints1_x = new double[] {
                0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313,
                0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313,
                0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.099313,
                0.099313, 0.099313, 0.099313, 0.099313, 0.099313, 0.114687, 0.140311, 0.193308, 0.249680, 0.302636,
                0.345383, 0.386381, 0.430795, 0.473501, 0.526499, 0.569205, 0.611911, 0.652909, 0.695656, 0.748612,
                0.806692, 0.857981, 0.888729, 0.898979, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395,
                0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395,
                0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395, 0.902395,
                0.902395, 0.902395, 0.902395, 0.902395, 0.900687, 0.890437, 0.854564, 0.806692, 0.746903, 0.661450,
                0.598245, 0.548706, 0.516249, 0.502583, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875,
                0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875,
                0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875, 0.500875,
                0.500875, 0.500875, 0.500875, 0.500875, 0.502583
        };

        // Vertical fractions for lane 1, matched by index to pegPoints1_x.
        pegPoints1_y = new double[] {
                0.902779, 0.880999, 0.837475, 0.814774, 0.792994, 0.770328, 0.748548, 0.720429,
                0.696842, 0.675062, 0.652361, 0.629696, 0.600656, 0.579797, 0.557096, 0.534430, 0.512650, 0.482725,
                0.460945, 0.437358, 0.416464, 0.393798, 0.365679, 0.342978, 0.320313, 0.298532, 0.276752, 0.246827,
                0.225047, 0.202346, 0.179680, 0.158786, 0.129781, 0.104353, 0.076234, 0.057181, 0.052648, 0.052648,
                0.052648, 0.052648, 0.052648, 0.052648, 0.052648, 0.052648, 0.052648, 0.052648, 0.052648, 0.053568,
                0.058101, 0.077155, 0.104353, 0.131587, 0.156980, 0.179680, 0.201461, 0.225047, 0.247712, 0.275832,
                0.297612, 0.321198, 0.342978, 0.365679, 0.393798, 0.416464, 0.438244, 0.460945, 0.483610, 0.512650,
                0.535316, 0.557096, 0.578876, 0.601577, 0.630581, 0.652361, 0.675062, 0.697728, 0.721314, 0.748548,
                0.771213, 0.793914, 0.815694, 0.838360, 0.866479, 0.897361, 0.923674, 0.940000, 0.948146, 0.948146, 0.940000,
                0.920947, 0.893713, 0.866479, 0.838360, 0.815694, 0.792994, 0.771213, 0.748548, 0.720429, 0.697728,
                0.675062, 0.653282, 0.630581, 0.602462, 0.578876, 0.557096, 0.535316, 0.512650, 0.483610, 0.460945,
                0.439164, 0.416464, 0.393798, 0.363837, 0.342978, 0.319392, 0.298532, 0.275832, 0.247712, 0.225047,
                0.202346, 0.180566, 0.156980, 0.127054
        };

        // Lane 2 is read for blue pegs, and its hole 0 also anchors the first-move hint.
        pegPoints2_x = new double[] {
                0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517,
                0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517,
                0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517, 0.174517,
                0.174517, 0.174517, 0.174517, 0.174517, 0.172809, 0.181350, 0.198433, 0.229181, 0.265054, 0.302636,
                0.345383, 0.386381, 0.430795, 0.473501, 0.526499, 0.569205, 0.611911, 0.652909, 0.695656, 0.738362,
                0.775944, 0.806692, 0.822066, 0.828899, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191,
                0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191,
                0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191, 0.827191,
                0.827191, 0.827191, 0.827191, 0.827191, 0.825483, 0.820358, 0.801567, 0.774235, 0.736654, 0.675157,
                0.632410, 0.599953, 0.587995, 0.581456, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038,
                0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038,
                0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038, 0.576038,
                0.576038, 0.576038, 0.576038, 0.576038, 0.502583
        };

        // Vertical fractions for lane 2, matched by index to pegPoints2_x.
        pegPoints2_y = new double[] {
                0.902779, 0.880999, 0.837475, 0.814774, 0.792994, 0.770328, 0.748548, 0.720429,
                0.696842, 0.675062, 0.652361, 0.629696, 0.600656, 0.579797, 0.557096, 0.534430, 0.512650, 0.482725,
                0.460945, 0.437358, 0.416464, 0.393798, 0.365679, 0.342978, 0.320313, 0.298532, 0.276752, 0.246827,
                0.225047, 0.202346, 0.179680, 0.158786, 0.137926, 0.119794, 0.104353, 0.094402, 0.092560, 0.093481,
                0.093481, 0.093481, 0.093481, 0.093481, 0.093481, 0.093481, 0.093481, 0.093481, 0.093481, 0.093481,
                0.095287, 0.103468, 0.120679, 0.138847, 0.156980, 0.179680, 0.201461, 0.225047, 0.247712, 0.275832,
                0.297612, 0.321198, 0.342978, 0.365679, 0.393798, 0.416464, 0.438244, 0.460945, 0.483610, 0.512650,
                0.535316, 0.557096, 0.578876, 0.601577, 0.630581, 0.652361, 0.675062, 0.697728, 0.721314, 0.748548,
                0.771213, 0.793914, 0.815694, 0.838360, 0.860140, 0.879193, 0.892792, 0.903700, 0.910039, 0.909154,
                0.904621, 0.893713, 0.877387, 0.861061, 0.838360, 0.815694, 0.792994, 0.771213, 0.748548, 0.720429,
                0.697728, 0.675062, 0.653282, 0.630581, 0.602462, 0.578876, 0.557096, 0.535316, 0.512650, 0.483610,
                0.460945, 0.439164, 0.416464, 0.393798, 0.363837, 0.342978, 0.319392, 0.298532, 0.275832, 0.247712,
                0.225047, 0.202346, 0.180566, 0.156980, 0.127054
        };
    }
}
