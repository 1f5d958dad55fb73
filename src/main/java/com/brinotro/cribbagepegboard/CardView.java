package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * This class represents a single playing card with its card face and position on the screen.
 */
public class CardView implements Comparable<CardView>
{
	// Static Animation Settings
	private static long bumpAnimationDuration = 400;
	/**
	 * All durations are in milliseconds.
	 */
	private static long slideAnimationDuration = 200;
	private static long shakeAnimationFinishDuration = 200;
	private static long shakeAnimationRightDuration = 200;
	private static long shakeAnimationLeftDuration = 300;
	private static long shakeAnimationRight2Duration = 300;
	private static long spinAnimationMoveToCenterDuration = 500;
	private static long spinAnimationMoveToDeckDuration = 4000;
	private static long raiseAnimationDuration = 200;
	private static long flipAnimationDuration = 500;	
	private static float bumpDistance;
	private static float shakeDistance;
	private static float wiggleAngle;
	private static float cardShadowOffset;
	/**
	 * The shadow bitmap is drawn at twice its size to match the card.
	 */
	private static float cardShadowScalar = 2.0f;
	private static AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	
	// CardView Properties and general Fields that all CardViews will have
	public Card card;
	public int ZIndex;
	public int CardIndex;
	public boolean isDeckCard;
	public boolean isCribCardPlayer;
	public boolean isCribCardComputer;
	public boolean isTouchActive;
	private float touchRegionLeft;
	private float touchRegionRight;
	private float touchRegionTop;
	private float touchRegionBottom;
	public float centerX;
	public float centerY;
	private Bitmap cardFrontBitmap;
	public static Bitmap cardBackBitmap;
	private static Bitmap cardShadowBitmap;
	/**
	 * This is the resting scale. 1.0 means the bitmap's native size, which is what a raised card
	 * reaches.
	 */
	public static float LoweredScalar = 0.80f;		
	public static float RaisedWidth;
	public static float RaisedHeight;
	public static float RaisedWidthHalf;
	public static float RaisedHeightHalf;
	public static float dipScalar;
	
	// Translation Animation Properties and Fields
	private long translateStartTime;
	private long translateDuration;
	private boolean isTranslating = false;
	private float translateStartX;
	private float translateStartY;
	private float translateEndX;
	private float translateEndY;

	// Card Raise Animation Properties and Fields
	public boolean isRaised = false;
	public boolean isRaising = false;
	public boolean isLowering = false;
	private Matrix raiseCardMatrix = new Matrix();
	private Matrix shadowMatrix = new Matrix();
	/**
	 * A card starts at the lowered size.
	 */
	private float currentRaisedScalar = LoweredScalar;
	private long raiseAnimationStartTime;

	// Card Flip and Bump Animation Properties and Fields
	public boolean isFlipped = false;	//face-up
	private boolean isFlippingUp = false;
	private boolean isFlippingDown = false;
	private boolean isBumping = false;
	private long flipAnimationStartTime;
	private long bumpAnimationStartTime;

	// Card Slide Animation Properties and Fields
	public boolean isSlidUp = false;
	private boolean isSlidingUp = false;
	private boolean isSlidingDown = false;
	private long slideAnimationStartTime;

	// Card Shake Animation Properties and Fields
	private boolean isShaking = false;
	private long shakeAnimationStartTime;

	// Card Wiggle Animation Properties and Fields
	private boolean isWiggling = false;
	private long wiggleAnimationStartTime;

	// Card Spin Properties and Fields
	private boolean isSpinningBackToDeck = false;
	private long spinBackToDeckStartTime;
	private float spinStartX;
	private float spinStartY;
	private float spinCenterX;
	private float spinCenterY;
	private float spinDeckX;
	private float spinDeckY;
	private float spinFinalAngle;
	private float deckDistanceRadius;

	// Misc. Local Fields
	private Camera camera = new Camera();

	/**
	 * Instantiate a new CardView with the specified Card object and center coordinates.
	 */
	public CardView(Context context, Card c, float centerX, float centerY)
	{
		// Initialize the center coordinates
		this.SetCenterPosition(centerX, centerY);

		// Initialize the Card object and create the bitmap
		this.SetCard(context, c);
	}

	/**
	 * Set the CardView's center position.
	 */
	public void SetCenterPosition(float newCenterX, float newCenterY)
	{
		// Set the new center coordinates
		centerX = newCenterX;
		centerY = newCenterY;

		// Set the new touch hit boundary properties
		touchRegionLeft = centerX - (RaisedWidthHalf * LoweredScalar);
		touchRegionRight = centerX + (RaisedWidthHalf * LoweredScalar);
		touchRegionTop = centerY - (RaisedHeightHalf * LoweredScalar);
		touchRegionBottom = centerY + (RaisedHeightHalf * LoweredScalar);

		// Signal that the card state has changed.
		SignalInvalidState();
	}

	/**
	 * Need to explicitly call recycle on a bitmap, or else it may be held in memory
	 * longer than is needed.
	 */
	public void RecycleBitmap()
	{
		// Only the front bitmap belongs to this instance. The back and shadow bitmaps are static
		// and shared by all CardViews.
		if (cardFrontBitmap != null)
		{
			cardFrontBitmap.recycle();
		}
	}

	/**
	 * This method is called by the constructor, and can be called any time after that to
	 * set a new card state.
	 */
	public void SetCard(Context context, Card c)
	{
		this.card = c;
		// With a null card the method returns early, and the previous front bitmap and state stay
		// as they were.
		if (this.card == null) { return; }

		// Number 1 is the ace and 11 to 13 are jack, queen and king. Any other number, or an
		// unmatched suit, leaves cardFrontBitmap unchanged.
		switch (this.card.Number)
		{
			case 1:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_ace); 	break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_ace); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_ace); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_ace);		break;
				}
				break;
			case 2:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_2); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_2); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_2); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_2);		break;
				}
				break;
			case 3:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_3); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_3); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_3); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_3);		break;
				}
				break;
			case 4:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_4); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_4); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_4); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_4);		break;
				}
				break;
			case 5:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_5); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_5); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_5); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_5);		break;
				}
				break;
			case 6:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_6); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_6); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_6); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_6);		break;
				}
				break;
			case 7:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_7); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_7); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_7); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_7);		break;
				}
				break;
			case 8:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_8); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_8); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_8); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_8);		break;
				}
				break;
			case 9:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_9); 		break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_9); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_9); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_9);		break;
				}
				break;
			case 10:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_10); 	break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_10); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_10); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_10);		break;
				}
				break;
			case 11:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_jack); 	break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_jack); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_jack); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_jack);		break;
				}
				break;
			case 12:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_queen); 	break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_queen); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_queen); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_queen);		break;
				}
				break;
			case 13:
				switch (this.card.Suit)
				{
					case Heart:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_heart_king); 	break;
					case Diamond:	this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamond_king); 	break;
					case Spade:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spade_king); 	break;
					case Club:		this.cardFrontBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_club_king);		break;
				}
				break;
		}
		this.SignalInvalidState();
	}	//end SetCard()

	/**
	 * Initializes the static bitmaps for the card back and card shadow, and the density based sizes.
	 */
	public static void InitializeCardImages(Context context, float screenDensityScalar)
	{
		// Set card size constants based on screen density
		cardShadowOffset = 20.0f * screenDensityScalar;
		bumpDistance = 35.0f * screenDensityScalar;
		shakeDistance = 15.0f * screenDensityScalar;
		// An angle in degrees, the same at every density.
		wiggleAngle = 20.0f;

		// Decode all static bitmaps
		if (cardBackBitmap == null)
		{
			cardBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_back);
			RaisedWidth = cardBackBitmap.getWidth();
			RaisedHeight = cardBackBitmap.getHeight();
			RaisedWidthHalf = RaisedWidth / 2.0f;
			RaisedHeightHalf = RaisedHeight / 2.0f;
		}
		if (cardShadowBitmap == null)
		{
			cardShadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_shadow);
		}
	}

	//#############################################################################################
	//MODIFIER METHODS
	//#############################################################################################

	/**
	 * This method allows the CardView to be be translated over time to some other position.
	 * If the current time is already past the startTime + duration time, then the final
	 * location is set on the next draw.
	 */
	public void AnimateTranslation(long currentTimeMillis, long duration, float endX, float endY)
	{
		// Copy animation properties
		this.translateStartX = this.centerX;
		this.translateStartY = this.centerY;
		this.translateEndX = endX;
		this.translateEndY = endY;
		this.translateStartTime = currentTimeMillis;
		this.translateDuration = duration;
		this.isTranslating = true;
		
		// Signal that the card state has changed.
		SignalInvalidState();
	}

	/**
	 * This method will raise the card to its larger scalar size.  If the card is already
	 * raised, then no action is taken.
	 */
	public void RaiseCard(boolean animated)
	{
		// An animated raise always restarts at LoweredScalar, even if a lowering animation was
		// only partway done.
		if (isRaised) { return; }
		if (animated)
		{
			this.isRaising = true;
			this.isLowering = false;
			this.raiseAnimationStartTime = System.currentTimeMillis();
		}
		else
		{
			this.isLowering = false;
			this.isRaising = false;
			this.currentRaisedScalar = 1.0f;
		}
		this.isRaised = true;

		// Signal that the card state has changed.
		SignalInvalidState();
	}

	/**
	 * This method will lower the card to its smaller scalar size.  If the card is already
	 * lowered, then no action is taken.
	 */
	public void LowerCard(boolean animated)
	{
		// An animated lower always restarts from full size, even if a raise animation was only
		// partway done.
		if (!isRaised) { return; }
		if (animated)
		{
			this.isLowering = true;
			this.isRaising = false;
			this.raiseAnimationStartTime = System.currentTimeMillis();
		}
		else
		{
			this.isLowering = false;
			this.isRaising = false;
			this.currentRaisedScalar = LoweredScalar;
		}
		this.isRaised = false;

		// Signal that the card state has changed.
		SignalInvalidState();
	}

	/**
	 * If the card is Face-down, this method will initiate a flip up to face the card
	 * upwards.  If the card is already faced upwards, then there is no animation or
	 * change in state made.
	 */
	public void FlipCardUp(boolean animated)
	{
		// Animate or set immediate state
		if (isFlipped) { return; }
		if (animated)
		{
			this.isFlippingUp = true;
			this.isFlippingDown = false;
			this.flipAnimationStartTime = System.currentTimeMillis();
		}
		else
		{
			this.isFlippingUp = false;
			this.isFlippingDown = false;
		}

		// Initialize that the card will be face-up now.  Signal that the card has changed.
		this.isFlipped = true;
		SignalInvalidState();
	}

	/**
	 * If the card is Face-up, this method will initiate a flip down to face the card
	 * downwards.  If the card is already face-down, then no action is taken.
	 */
	public void FlipCardDown(boolean animated)
	{
		// Animate or set immediate state
		if (!isFlipped) { return; }
		if (animated)
		{
			this.isFlippingDown = true;
			this.isFlippingUp = false;
			this.flipAnimationStartTime = System.currentTimeMillis();
		}
		else
		{
			this.isFlippingDown = false;
			this.isFlippingUp = false;
		}

		// Value for card is reset to face-down.  Signal that the card has changed.
		isFlipped = false;
		SignalInvalidState();
	}

	//#############################################################################################
	//TOUCH HIT & LOCATION QUERY METHODS -- fast operations only
	//#############################################################################################

	/**
	 * Check if the user touched this card.  Keep this method divisionless with all calculations
	 * done in SetCenterPosition to keep this very fast.
	 */
	public boolean IsTouchHit(float touchX, float touchY)
	{
		// The edges are inclusive. Only comparisons are done here, because the bounds are
		// precomputed in SetCenterPosition.
		return touchX >= touchRegionLeft && touchX <= touchRegionRight &&
			   touchY >= touchRegionTop && touchY <= touchRegionBottom;
	}

	//#############################################################################################
	//BUMP METHODS
	//#############################################################################################

	/**
	 * This method will "pop" the card up by a small amount and then animate it falling back into
	 * place afterwards.
	 */
	public void BumpCard()
	{
		// Initialize the start delay value for the animation, and set isBumping flag
		this.bumpAnimationStartTime = System.currentTimeMillis();
		// Calling this again while a bump runs restarts the bump from zero.
		this.isBumping = true;

		// Signal that the card has changed.
		SignalInvalidState();
	}

	//#############################################################################################
	// EVENT ANIMATION METHODS
	//#############################################################################################

	/**
	 * Slides the card up by the bump distance and keeps it there.
	 */
	public void SlideCardUp()
	{
		// Only an active slide-up is guarded. Calling this on a card that has already finished
		// sliding up restarts the slide from zero offset.
		if (!isSlidingUp)
		{
			// Initialize the start delay value for the animation, and set isSlidingUp flag
			this.slideAnimationStartTime = System.currentTimeMillis();
			this.isSlidingUp = true;
			this.isSlidingDown = false;
			this.isSlidUp = true;

			// Signal that the card has changed.
			SignalInvalidState();
		}
	}

	/**
	 * Slides a slid-up card back down to its normal position.
	 */
	public void SlideCardDown()
	{
		// This does nothing unless the card is slid up or sliding up.
		if (isSlidUp)
		{
			// Initialize animation starting properties
			this.slideAnimationStartTime = System.currentTimeMillis();
			this.isSlidingUp = false;
			this.isSlidingDown = true;
			this.isSlidUp = false;

			// Signal that the card has changed.
			SignalInvalidState();
		}
	}

	/**
	 * This method will shake the card left and right.
	 */
	public void ShakeCard()
	{
		// Initialize the start delay value for the animation, and set isShaking flag
		this.shakeAnimationStartTime = System.currentTimeMillis();
		this.isShaking = true;

		// Signal that the card has changed.
		SignalInvalidState();
	}	//end ShakeCard()

	/**
	 * Rotates the card back and forth using the shake animation timings.
	 */
	public void WiggleCard()
	{
		// Initialize the start delay value for the animation, and set isWiggling flag
		this.wiggleAnimationStartTime = System.currentTimeMillis();
		this.isWiggling = true;

		// Signal that the card has changed.
		SignalInvalidState();
	}

	/**
	 * Moves the card to the spin center, then spirals it out to its final deck position.
	 */
	public void SpinCardBackToDeck(float deckCenterX, float deckCenterY, float cardFinalX, float cardFinalY, long spinAnimationStartTime)
	{
		// The spiral is centered on the deck center and ends at the card's own slot.
		this.spinCenterX = deckCenterX;
		this.spinCenterY = deckCenterY;
		this.spinDeckX = cardFinalX;
		this.spinDeckY = cardFinalY;
		this.spinStartX = this.centerX;
		this.spinStartY = this.centerY;
		float deckDistanceXDelta = deckCenterX - cardFinalX;
		float deckDistanceYDelta = deckCenterY - cardFinalY;
		// This is the straight-line distance from the spin center to the final position, and
		// becomes the spiral's end radius.
		this.deckDistanceRadius = (float)Math.sqrt((deckDistanceXDelta * deckDistanceXDelta) + (deckDistanceYDelta * deckDistanceYDelta));
		// Final angle includes two extra full turns
		this.spinFinalAngle = ((float)Math.atan2((cardFinalX - deckCenterX), (cardFinalY - deckCenterY))) + (4.0f * (float)Math.PI);
		this.spinBackToDeckStartTime = spinAnimationStartTime;
		this.isSpinningBackToDeck = true;
		
		// Signal that the card state has changed.
		SignalInvalidState();
	}

	//#############################################################################################
	//DRAW METHOD
	//#############################################################################################

	/**
	 * This method uses a canvas and paint object to draw a card front or card back to the screen at
	 * its specified location, size, midpoint scale, and Y rotation amount.
	 * Returns a value indicating if the card is still being animated or not.
	 */
	public boolean Draw(Canvas canvas, Paint paint)
	{
		// This is also read after the camera section, to choose which face to draw and to end the
		// flip.
		float flipPercent = 0.0f;	//local field so it can be used in a section later

		// If this card is in a translation animation, then move it now
		if (this.isTranslating)
		{
			// Check if the animation has started yet and is still running
			long currentTimeMillis = System.currentTimeMillis();
			// Neither branch runs while the current time is at or before translateStartTime, which
			// allows a delayed start. A zero duration always takes the first branch once time
			// passes the start, so the division below is never by zero.
			if (currentTimeMillis > (this.translateStartTime + translateDuration))
			{
				// If animation has already ended, then stop animating and set final position
				this.isTranslating = false;
				this.SetCenterPosition(this.translateEndX, this.translateEndY);
			}
			else if (currentTimeMillis > (this.translateStartTime))
			{
				// Use the accelerate/decelerate interpolator to get the percentage of the card animation movement vector
				float interpolatedPercent = accelerateDecelerateInterpolator.getInterpolation(
					(float)(currentTimeMillis - this.translateStartTime) / this.translateDuration);
				
				// Update the center coordinates based on the actual delta
				this.SetCenterPosition(this.translateStartX + ((this.translateEndX - this.translateStartX) * interpolatedPercent),
									   this.translateStartY + ((this.translateEndY - this.translateStartY) * interpolatedPercent));
			}
		}	//end — if translate animation in-progress
		
		// Calculate the spin location if in a spin
		if (this.isSpinningBackToDeck)
		{
			// Check if the animation has started yet and is still running
			long currentTimeMillis = System.currentTimeMillis();
			// Timeline: 0 to 500 ms moves in a straight line to the spin center, 500 to 4500 ms
			// spirals out, and after 4500 ms the card snaps to its deck position. A start time in
			// the future leaves the card where it is until that time.
			if (currentTimeMillis > (this.spinBackToDeckStartTime + spinAnimationMoveToCenterDuration + spinAnimationMoveToDeckDuration))
			{
				this.isSpinningBackToDeck = false;
				this.SetCenterPosition(this.spinDeckX, this.spinDeckY);
			}
			else if (currentTimeMillis > (this.spinBackToDeckStartTime + spinAnimationMoveToCenterDuration))
			{
				// Spiral outward from the spin center to the deck position
				float spinPercent = (float)(currentTimeMillis - this.spinBackToDeckStartTime - spinAnimationMoveToCenterDuration) / spinAnimationMoveToDeckDuration;
				// The radius grows linearly from zero, so the spiral starts exactly at the spin
				// center where the first phase ended. There is no jump between the two phases.
				this.SetCenterPosition(spinCenterX + (deckDistanceRadius * spinPercent * (float)Math.sin(this.spinFinalAngle * spinPercent)),
									   spinCenterY + (deckDistanceRadius * spinPercent * (float)Math.cos(this.spinFinalAngle * spinPercent)));
			}
			else if (currentTimeMillis > (this.spinBackToDeckStartTime))
			{
				// Use linear interpolation to get the percentage of the card animation movement vector
				float interpolatedPercent = (float)(currentTimeMillis - this.spinBackToDeckStartTime) / spinAnimationMoveToCenterDuration;
				
				// Update the center coordinates based on the actual delta
				this.SetCenterPosition(this.spinStartX + ((this.spinCenterX - this.spinStartX) * interpolatedPercent),
									   this.spinStartY + ((this.spinCenterY - this.spinStartY) * interpolatedPercent));
			}
		}	//end — if spin animation in-progress

		// Render the flipping cards based on the flipping direction
		if (isFlippingUp || isFlippingDown)
		{
			// Determine how far the card is in the flipping animation
			flipPercent = (float)(System.currentTimeMillis() - flipAnimationStartTime) / flipAnimationDuration;
			// The clamp covers frames drawn after the end and a start time later than now.
			if (flipPercent > 1.0f)
			{
				flipPercent = 1.0f;
			}
			else if (flipPercent < 0.0f)
			{
				flipPercent = 0.0f;
			}

			// Calculate the rotation angle based on the percent the animation is complete
			float rotateAngle = (float)(flipPercent * Math.PI * 180.0 / Math.PI);
			if (flipPercent >= 0.5f)
			{
				rotateAngle -= 180.0f;
			}

			// Rotate around the y-axis in camera space; the matrix values are applied to the card and shadow matrices below.
			camera.save();
			camera.rotateY(rotateAngle);
		}

		// If this card is in a raise animation, then raise / lower it now depending on the direction.
		if (isRaising)
		{
			// Calculate the raise progress
			float percentRaised = (float)(System.currentTimeMillis() - this.raiseAnimationStartTime) / raiseAnimationDuration;
			// Once the raise reaches 100%, the assignment inside this expression clears isRaising
			// and the result is always 1.0f. Earlier frames clamp the percent to the range 0.0f to
			// 1.0f, and isRaising stays true.
			final float CurrentPercentRaised = 
				(percentRaised < 1.0f) ?
				((percentRaised < 0.0f) ? 0.0f : percentRaised) :
				((isRaising = false) || true) ? 1.0f : 1.0f;	//quick-close the isRaising boolean if animation is done

			// Set the current scalar and reset shadow matrix
			this.currentRaisedScalar = LoweredScalar + ((1.0f - LoweredScalar) * CurrentPercentRaised);
			this.shadowMatrix.reset();
			
			// Account for flipping state
			if (this.isFlippingUp || this.isFlippingDown)
			{
				camera.getMatrix(this.shadowMatrix);
				// The shadow is later scaled by cardShadowScalar, so the camera pivot is the
				// center of the unscaled shadow: RaisedWidthHalf / 2 with the scalar of 2.
				this.shadowMatrix.preTranslate(-RaisedWidthHalf / cardShadowScalar, -RaisedHeightHalf / cardShadowScalar);
				this.shadowMatrix.postTranslate(RaisedWidthHalf / cardShadowScalar, RaisedHeightHalf / cardShadowScalar);
			}
			
			// Account for main canvas scalar transformation
			this.shadowMatrix.postScale(cardShadowScalar, cardShadowScalar);
			this.shadowMatrix.postTranslate(-RaisedWidthHalf, -RaisedHeightHalf);
			this.shadowMatrix.postScale(this.currentRaisedScalar, this.currentRaisedScalar);
			// The shadow offset grows with the raise. At 50% raised the shadow is shifted 10 *
			// density pixels right and down, and at 100% it is shifted the full cardShadowOffset.
			this.shadowMatrix.postTranslate(this.centerX + (cardShadowOffset * CurrentPercentRaised), this.centerY + (cardShadowOffset * CurrentPercentRaised));
			canvas.drawBitmap(cardShadowBitmap, this.shadowMatrix, paint);
		}
		else if (this.isLowering)
		{
			// Calculate the lower progress
			float percentLowered = (float)(System.currentTimeMillis() - this.raiseAnimationStartTime) / raiseAnimationDuration;
			// At 100% the lowering flag clears here. The raise branch does this inside its
			// expression instead.
			if (percentLowered >= 1.0f)
			{
				percentLowered = 1.0f;
				this.isLowering = false;
			}
			if (percentLowered < 0.0f)
			{
				percentLowered = 0.0f;
			}

			// Set the current scalar and reset shadow matrix
			this.currentRaisedScalar = LoweredScalar + ((1.0f - LoweredScalar) * (1.0f - percentLowered));
			this.shadowMatrix.reset();
			
			// Account for flipping state
			if (this.isFlippingUp || this.isFlippingDown)
			{
				camera.getMatrix(this.shadowMatrix);
				this.shadowMatrix.preTranslate(-RaisedWidthHalf / cardShadowScalar, -RaisedHeightHalf / cardShadowScalar);
				this.shadowMatrix.postTranslate(RaisedWidthHalf / cardShadowScalar, RaisedHeightHalf / cardShadowScalar);
			}
			
			// Account for main canvas scalar transformation
			this.shadowMatrix.postScale(cardShadowScalar, cardShadowScalar);
			this.shadowMatrix.postTranslate(-RaisedWidthHalf, -RaisedHeightHalf);
			this.shadowMatrix.postScale(this.currentRaisedScalar, this.currentRaisedScalar);
			this.shadowMatrix.postTranslate(this.centerX + (cardShadowOffset * (1.0f - percentLowered)), this.centerY + (cardShadowOffset * (1.0f - percentLowered)));
			canvas.drawBitmap(cardShadowBitmap, this.shadowMatrix, paint);
		}	//end if lowering card
		else if (isRaised)
		{
			// Reset shadow matrix to align with raiseCardMatrix
			this.shadowMatrix.reset();
			
			// Account for flipping state
			if (this.isFlippingUp || this.isFlippingDown)
			{
				camera.getMatrix(this.shadowMatrix);
				this.shadowMatrix.preTranslate(-RaisedWidthHalf / cardShadowScalar, -RaisedHeightHalf / cardShadowScalar);
				this.shadowMatrix.postTranslate(RaisedWidthHalf / cardShadowScalar, RaisedHeightHalf / cardShadowScalar);
			}
			
			// Account for main canvas scalar transformation
			this.shadowMatrix.postScale(cardShadowScalar, cardShadowScalar);
			this.shadowMatrix.postTranslate(-RaisedWidthHalf, -RaisedHeightHalf);
			this.shadowMatrix.postScale(this.currentRaisedScalar, this.currentRaisedScalar);
			this.shadowMatrix.postTranslate(this.centerX + cardShadowOffset, this.centerY + cardShadowOffset);
			canvas.drawBitmap(cardShadowBitmap, this.shadowMatrix, paint);
		}	//end if raised card
		
		// Reset raise matrix and apply camera transformation, if necessary
		this.raiseCardMatrix.reset();
		if (isFlippingUp || isFlippingDown)
		{
			camera.getMatrix(this.raiseCardMatrix);
			// The camera rotates about the bitmap origin, so the matrix is shifted to pivot on the
			// card's center. This makes the flip turn about the card's vertical center line.
			this.raiseCardMatrix.preTranslate(-RaisedWidthHalf, -RaisedHeightHalf);
			this.raiseCardMatrix.postTranslate(RaisedWidthHalf, RaisedHeightHalf);
		}

		// Apply all remaining transformations to the card matrix before rendering
		this.raiseCardMatrix.postTranslate(-RaisedWidthHalf, -RaisedHeightHalf);
		this.raiseCardMatrix.postScale(this.currentRaisedScalar, this.currentRaisedScalar);
		this.raiseCardMatrix.postTranslate(this.centerX,
							   this.centerY);
		
		// Restore the camera transformations if necessary
		if (this.isFlippingUp || this.isFlippingDown)
		{	
			// This restore pairs with the save made when flipping started this frame. The flip
			// flags must be cleared only after this point, or the restore would be skipped and the
			// camera stack left unbalanced.
			camera.restore();
			
			// Reset flip state variables if done with animation
			if (flipPercent >= 1.0f)
			{
				isFlippingDown = false;
				isFlippingUp = false;
			}
		}	//end — if in camera space
		
		// If bumping flag is set, then bump the card up in the first half and back down in the second half of the animation time
		if (this.isBumping)
		{
			// If the card is animating on hidden delay, then ignore this pass
			long currentTimeMillis = System.currentTimeMillis();
			float bumpPercent = 0.0f;
			if (currentTimeMillis > (this.bumpAnimationStartTime + this.bumpAnimationDuration))
			{
				this.isBumping = false;
			}
			else if (currentTimeMillis > (this.bumpAnimationStartTime))
			{
				// Calculate the bump amount based on the percent done (fraction of 1.0f)
				bumpPercent = (float)(currentTimeMillis - this.bumpAnimationStartTime) / this.bumpAnimationDuration;
				if (bumpPercent > 1.0f)
				{
					bumpPercent = 1.0f;
				}
				if (bumpPercent > 0.5)
				{
					// bumpPercent is reused here as a pixel distance, in a triangle shape. It
					// rises to bumpDistance at 50% and falls back to zero at 100%. For example,
					// 75% gives (1 - 0.5) * bumpDistance.
					bumpPercent = (1.0f - ((bumpPercent - 0.50f) * 2.0f)) * bumpDistance;
				}
				else
				{
					bumpPercent = (bumpPercent * 2.0f) * bumpDistance;
				}
			}
			
			// Apply the bump matrix
			this.raiseCardMatrix.postTranslate(0, -bumpPercent);
		}

		// If sliding up flag is set, then slide the card up
		if (this.isSlidingUp)
		{
			// Get the current time and calculate the percentage of animation done (fraction of 1.0f)
			long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis > (this.slideAnimationStartTime + slideAnimationDuration))
			{
				this.isSlidingUp = false;
				// On the final frame of the slide up the full offset is applied here. Later frames
				// keep it through the isSlidUp branch, because isSlidUp stays true.
				this.raiseCardMatrix.postTranslate(0, -bumpDistance);
			}
			else if (currentTimeMillis > (this.slideAnimationStartTime))
			{
				// Calculate the slide distance based on the percent of the animation complete
				float slidePercent = (float)(currentTimeMillis - this.slideAnimationStartTime) / slideAnimationDuration;
				if (slidePercent > 1.0f)
				{
					slidePercent = 1.0f;
				}

				// Apply the slide translation
				this.raiseCardMatrix.postTranslate(0, -bumpDistance * slidePercent);
			}
		}	//end slide up animation condition
		else if (this.isSlidingDown)
		{
			// Get the current time and calculate the percentage of animation done (fraction of 1.0f)
			long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis > (this.slideAnimationStartTime + slideAnimationDuration))
			{
				// When sliding down finishes, no offset is applied, and isSlidUp was already
				// cleared by SlideCardDown, so the card rests at its normal position.
				this.isSlidingDown = false;
			}
			else if (currentTimeMillis > (this.slideAnimationStartTime))
			{
				// Calculate the slide distance based on the percent of the animation complete
				float slidePercent = (float)(currentTimeMillis - this.slideAnimationStartTime) / slideAnimationDuration;
				if (slidePercent > 1.0f)
				{
					slidePercent = 1.0f;
				}

				// Apply the slide translation
				this.raiseCardMatrix.postTranslate(0, -bumpDistance * (1.0f - slidePercent));
			}
		}	//end slide down animation condition
		else if (this.isSlidUp)
		{
			this.raiseCardMatrix.postTranslate(0, -bumpDistance);
		}

		// If shaking flag is set, then shake the card now
		if (isShaking)
		{
			long currentTimeMillis = System.currentTimeMillis();
			// The shake timeline is 0-200 ms out to +shakeDistance, 200-500 ms across to
			// -shakeDistance, 500-800 ms back to +shakeDistance, and 800-1000 ms returning to
			// zero. The branches are tested latest phase first.
			if (currentTimeMillis > (this.shakeAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration + shakeAnimationRight2Duration + shakeAnimationFinishDuration))
			{
				this.isShaking = false;
			}
			else if (currentTimeMillis > (this.shakeAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration + shakeAnimationRight2Duration))
			{
				// Calculate the shaking distance based on the percent of the animation complete
				float shakePercent = (float)(currentTimeMillis - this.shakeAnimationStartTime - shakeAnimationRightDuration - shakeAnimationLeftDuration - shakeAnimationRight2Duration) / shakeAnimationFinishDuration;
				if (shakePercent > 1.0f)
				{
					shakePercent = 1.0f;
				}

				// Apply the shake translation
				this.raiseCardMatrix.postTranslate(shakeDistance * (1.0f - shakePercent), 0);
			}
			else if (currentTimeMillis > (this.shakeAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration))
			{
				// Calculate the shaking distance based on the percent of the animation complete
				float shakePercent = (float)(currentTimeMillis - this.shakeAnimationStartTime - shakeAnimationRightDuration - shakeAnimationLeftDuration) / shakeAnimationRight2Duration;
				if (shakePercent > 1.0f)
				{
					shakePercent = 1.0f;
				}

				// Apply the shake translation
				this.raiseCardMatrix.postTranslate(-shakeDistance + (shakeDistance * 2 * shakePercent), 0);
			}
			else if (currentTimeMillis > (this.shakeAnimationStartTime + shakeAnimationRightDuration))
			{
				// Calculate the shaking distance based on the percent of the animation complete
				float shakePercent = (float)(currentTimeMillis - this.shakeAnimationStartTime - shakeAnimationRightDuration) / shakeAnimationLeftDuration;
				if (shakePercent > 1.0f)
				{
					shakePercent = 1.0f;
				}

				// Apply the shake translation
				this.raiseCardMatrix.postTranslate(shakeDistance - (shakeDistance * 2 * shakePercent), 0);
			}
			else if (currentTimeMillis > (this.shakeAnimationStartTime))
			{
				// Calculate the shaking distance based on the percent of the animation complete
				float shakePercent = (float)(currentTimeMillis - this.shakeAnimationStartTime) / shakeAnimationRightDuration;
				if (shakePercent > 1.0f)
				{
					shakePercent = 1.0f;
				}

				// Apply the shake translation
				this.raiseCardMatrix.postTranslate(shakeDistance * shakePercent, 0);
			}
		}	//end shaking

		// If wiggling flag is set, then wiggle the card now
		if (this.isWiggling)
		{
			long currentTimeMillis = System.currentTimeMillis();
			// The wiggle reuses the shake phase durations, so it also lasts 1000 ms and swings
			// +angle, -angle, +angle, then back to 0.
			if (currentTimeMillis > (this.wiggleAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration + shakeAnimationRight2Duration + shakeAnimationFinishDuration))
			{
				this.isWiggling = false;
			}
			else if (currentTimeMillis > (this.wiggleAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration + shakeAnimationRight2Duration))
			{
				// Calculate the wiggle angle based on the percent of the animation complete
				float wigglePercent = (float)(currentTimeMillis - this.wiggleAnimationStartTime - shakeAnimationRightDuration - shakeAnimationLeftDuration - shakeAnimationRight2Duration) / shakeAnimationFinishDuration;
				if (wigglePercent > 1.0f)
				{
					wigglePercent = 1.0f;
				}

				// Apply the wiggle rotation
				this.raiseCardMatrix.preRotate(wiggleAngle * (1.0f - wigglePercent), RaisedWidthHalf, RaisedHeightHalf);
			}
			else if (currentTimeMillis > (this.wiggleAnimationStartTime + shakeAnimationRightDuration + shakeAnimationLeftDuration))
			{
				// Calculate the wiggle angle based on the percent of the animation complete
				float wigglePercent = (float)(currentTimeMillis - this.wiggleAnimationStartTime - shakeAnimationRightDuration - shakeAnimationLeftDuration) / shakeAnimationRight2Duration;
				if (wigglePercent > 1.0f)
				{
					wigglePercent = 1.0f;
				}

				// Apply the wiggle rotation
				this.raiseCardMatrix.preRotate(-wiggleAngle + (wiggleAngle * 2 * wigglePercent), RaisedWidthHalf, RaisedHeightHalf);
			}
			else if (currentTimeMillis > (this.wiggleAnimationStartTime + shakeAnimationRightDuration))
			{
				// Calculate the wiggle angle based on the percent of the animation complete
				float wigglePercent = (float)(currentTimeMillis - this.wiggleAnimationStartTime - shakeAnimationRightDuration) / shakeAnimationLeftDuration;
				if (wigglePercent > 1.0f)
				{
					wigglePercent = 1.0f;
				}

				// Apply the wiggle rotation
				this.raiseCardMatrix.preRotate(wiggleAngle - (wiggleAngle * 2 * wigglePercent), RaisedWidthHalf, RaisedHeightHalf);
			}
			else if (currentTimeMillis > (this.wiggleAnimationStartTime))
			{
				// Calculate the wiggle angle based on the percent of the animation complete
				float wigglePercent = (float)(currentTimeMillis - this.wiggleAnimationStartTime) / shakeAnimationRightDuration;
				if (wigglePercent > 1.0f)
				{
					wigglePercent = 1.0f;
				}

				// Apply the wiggle rotation
				this.raiseCardMatrix.preRotate(wiggleAngle * wigglePercent, RaisedWidthHalf, RaisedHeightHalf);
			}
		}	//end wiggling

		// Draw the correct transformed card image (isFlipping overrides isFlipped, so check for that first)
		if (isFlippingUp)
		{
			if (flipPercent < 0.5)
			{
				canvas.drawBitmap(cardBackBitmap, this.raiseCardMatrix, paint);
			}
			else
			{
				canvas.drawBitmap(cardFrontBitmap, this.raiseCardMatrix, paint);
			}
		}
		else if (isFlippingDown)
		{
			if (flipPercent < 0.5)
			{
				canvas.drawBitmap(cardFrontBitmap, this.raiseCardMatrix, paint);
			}
			else
			{
				canvas.drawBitmap(cardBackBitmap, this.raiseCardMatrix, paint);
			}
		}
		else
		{
			if (isFlipped)
			{
				canvas.drawBitmap(cardFrontBitmap, this.raiseCardMatrix, paint);
			}
			else
			{
				// Standard card draw
				canvas.drawBitmap(cardBackBitmap, this.raiseCardMatrix, paint);
				
				// Special crib card local effects
				if (this.isCribCardPlayer || this.isCribCardComputer)
				{
					// Draw a dark overlay
					paint.setColor(Color.argb(150, 0, 0, 0));
					// The overlay and label are drawn at the lowered size around centerX/centerY,
					// without the matrix, so they do not follow raise, bump, slide or shake
					// offsets. The band is 40 dip tall.
					canvas.drawRect(this.centerX - (RaisedWidthHalf * LoweredScalar), this.centerY - (dipScalar * 20), this.centerX + (RaisedWidthHalf * LoweredScalar), this.centerY + (dipScalar * 20), paint);
					// The caller's paint is left with this color, text size and alignment after
					// drawing.
					paint.setTextSize(dipScalar * 14);
					paint.setColor(Color.WHITE);
					paint.setTextAlign(Paint.Align.CENTER);
					// The baseline sits 5 dip below center so the 14 dip text looks roughly
					// vertically centered in the band.
					canvas.drawText(this.isCribCardPlayer ? "Your Crib" : "Opp. Crib", this.centerX, this.centerY + (dipScalar * 5), paint);
				}
			}	//end if isFaceUp
		}	//end if not flipping
		
		//return true if the animation is still playing
		return this.isTranslating |	this.isSpinningBackToDeck | this.isFlippingUp | this.isFlippingDown | 
			   this.isRaising | this.isLowering | this.isBumping | this.isSlidingUp | this.isSlidingDown | this.isShaking | this.isWiggling;
	}

	//#############################################################################################
	//COMPARE METHOD -- Implements the Comparable interface so that CardViews are ranked by number.
	//#############################################################################################

	/**
	 * Compares cards by their number.
	 */
	@Override
	public int compareTo(CardView otherCard)
	{
		// Cards are ordered by Number only, so cards of equal number in different suits compare as
		// equal. Both cards must be non-null.
		return (this.card.Number - otherCard.card.Number);
	}	//end compareTo method

	//#############################################################################################
	//PRIVATE UTILITY METHODS
	//#############################################################################################

	private void SignalInvalidState()
	{
	}
}	//end CardView() class
