/*
 * Shows the flip-card results as a horizontal strip of mini card images that the user drags
 * sideways; the card centred in the view counts as selected. Dragging moves a shared offset
 * through SetCurOffset, which clamps it and tells the parent DiscardInDepthAnalysisView whenever
 * the centred card changes. Lifting the finger starts a 300 ms linear animation that snaps the
 * nearest card to the centre. SetCards must run first, because it loads the bitmaps, numbers the
 * cards and sets the card width that every offset calculation uses. onDraw paints coloured score
 * bands, then the bitmaps, and keeps posting redraws while an animation runs.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CardSelectorInDepthAnalysisView extends View {
	private Context context;
	private Paint paint;
	/**
	 * True while the snap animation runs; onDraw advances and ends it, and a touch down or move
	 * cancels it.
	 */
	private boolean isAnimating = false;
	/**
	 * Snap animation length in milliseconds.
	 */
	private long animationDuration = 300;
	private long animationStartTime;
	/**
	 * Offsets the snap animation moves between, set by AnimateToFlipCardResult.
	 */
	private float animatingStartOffset;
	private float animatingEndOffset;
	/**
	 * Finger x and strip offset at ACTION_DOWN, used to turn later moves into a drag relative to
	 * that start.
	 */
	private float touchStartX;
	private float touchStartOffset;
	/**
	 * Width and Height are set to 290 by 59 dp, in pixels, in Initialize, not taken from the
	 * measured view size.
	 */
	private float Width;
	private float Height;
	private float HalfWidth;
	/**
	 * Pixel width of one card slot, taken from the first card bitmap in SetCards; it is 0 until
	 * then.
	 */
	private float CardWidth;
	private float CardTopOffset;
	/**
	 * X position of the centre of card 0; card i is centred at curOffset + i * CardWidth, so the
	 * card sitting at HalfWidth is the selected one.
	 */
	private float curOffset;
	
	/**
	 * Receives OnSelectedFlipCardChanged whenever the centred card changes; may be null, and every
	 * call site checks for that.
	 */
	private DiscardInDepthAnalysisView parent;
	
	/**
	 * Screen density that turns dp into pixels, e.g. a density of 2.0 makes Width 580 px.
	 */
	private float dipScalar;
	public CardSelectorInDepthAnalysisView(Context context){
		super(context);
		Initialize(context);
	}
	public CardSelectorInDepthAnalysisView(Context context, AttributeSet attrs){
		super(context, attrs);		
		Initialize(context);
	}
	private void Initialize(Context context)		{
		this.context = context;
		
		dipScalar = context.getResources().getDisplayMetrics().density;
		Width = 290 * dipScalar;
		HalfWidth = Width * 0.5f;
		Height = 59 * dipScalar;
		CardTopOffset = 2 * dipScalar;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Down records the start of a gesture, move drags the strip, up snaps it to the nearest
		// card.
		this.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				float x = event.getX();
				
				if (action == android.view.MotionEvent.ACTION_DOWN){
					// A new touch stops any running snap so the drag starts from the offset
					// currently on screen.
					isAnimating = false;
					touchStartX = x;
					touchStartOffset = curOffset;
				}
				else if (action == android.view.MotionEvent.ACTION_MOVE){
					isAnimating = false;
					// The offset follows the finger one to one: dragging 30 px right adds 30 to
					// the start offset, moving the strip right and selecting a lower index.
					SetCurOffset(touchStartOffset + (x - touchStartX));
					invalidate();
				}
				else if (action == android.view.MotionEvent.ACTION_UP){
					// During a drag SetCurOffset has already reported any change, so this check
					// often finds the same object; either way the strip snaps.
					FlipCardResult result = GetFlipCardResultForOffset(curOffset);
					AnimateToFlipCardResult(result);
					
					if (result != currentSelectedFlipCardResult){
						currentSelectedFlipCardResult = result;
						if (parent != null)
							parent.OnSelectedFlipCardChanged(currentSelectedFlipCardResult);
					}
				}
					
				// Returning true consumes the gesture so that MOVE and UP events keep arriving.
				return true;
			}
		 });
	}
	
	// Clamps the offset so the strip can't scroll past the first or last card
	private void SetCurOffset(float offset){
		// The upper limit HalfWidth centres card 0; the lower limit HalfWidth - 45 * CardWidth
		// centres index 45.
		if (offset > HalfWidth){
			curOffset = HalfWidth;
		} else if (offset < HalfWidth - (CardWidth * 45.0f)){
			curOffset = HalfWidth - (CardWidth * 45.0f);
		} else {
			curOffset = offset;
		}
		// Runs on every offset change, so the parent sees the selection change live while the user
		// drags; results are compared by reference.
		FlipCardResult result = GetFlipCardResultForOffset(curOffset);
		if (result != currentSelectedFlipCardResult){
			currentSelectedFlipCardResult = result;
			if (parent != null)
				parent.OnSelectedFlipCardChanged(currentSelectedFlipCardResult);
		}
	}
	
	private float GetOffsetForFlipCardResult(FlipCardResult result){
		// Offset that centres the card: with HalfWidth 145 and CardWidth 40, index 3 gives 145 -
		// 120 = 25.
		return HalfWidth - (result.CardIndex * CardWidth);
	}
	
	private FlipCardResult GetFlipCardResultForOffset(float offset){
		// Inverse of GetOffsetForFlipCardResult, rounded to the nearest slot: offset 45 with
		// HalfWidth 145 and CardWidth 40 gives 100 / 40 = 2.5, which Math.round takes to 3.
		int index = Math.round((HalfWidth - offset) / CardWidth);
		
		// Offsets beyond either end land on the first or last card; the list must hold at least
		// one result.
		if (index < 0)
			index = 0;
		
		if (index > flipCardResults.size() - 1)
			index = flipCardResults.size() - 1;	
		
		return flipCardResults.get(index);
	}
	
	/**
	 * Only records the start, end and clock; onDraw computes each frame's offset from elapsed
	 * time.
	 */
	private void AnimateToFlipCardResult(FlipCardResult result){
		float targetOffset = GetOffsetForFlipCardResult(result);
		animatingStartOffset = curOffset;
		animatingEndOffset = targetOffset;
		
		animationStartTime = System.currentTimeMillis();
		isAnimating = true;
		// Starts the frame loop that onDraw keeps alive with postDelayed.
		invalidate();
	}
	
	
	/**
	 * Last selection reported to the parent, compared by reference with each newly computed
	 * result.
	 */
	private FlipCardResult currentSelectedFlipCardResult = null;
	
	/**
	 * Starts empty and is replaced by the list passed to SetCards, whose elements this view then
	 * modifies.
	 */
	private ArrayList<FlipCardResult> flipCardResults = new ArrayList<FlipCardResult>(46);
	
	/**
	 * Expects a non-empty list; each result receives its bitmap and its list position as CardIndex
	 * here.
	 */
	public void SetCards(ArrayList<FlipCardResult> flipCardResults, float averageScore, DiscardInDepthAnalysisView parent){
		this.parent = parent;
		FlipCardResult closestResult = flipCardResults.get(0);
		
		// Example: scores 4, 6, 8, 8, 12 with average 7.3 give target 7; walking backwards picks
		// index 4, then 3, then 2, and skips 1 and 0, ending on index 2. If no score reaches the
		// target, index 0 stays chosen.
		int targetScore = (int)Math.floor(averageScore);
		// Walk backwards so the lowest-index card reaching the target score is selected
		for(int i = flipCardResults.size()-1; i >=0; i--){
			FlipCardResult fcr = flipCardResults.get(i);
			fcr.bitmap = GetBitmapForCard(fcr.Card);
			
			fcr.CardIndex = i;
			
			if (fcr.TotalScore >= targetScore){
				closestResult = fcr;
			}
		}
		
		
		// Every slot uses the first bitmap's pixel width, so the card images are expected to share
		// one size.
		CardWidth = flipCardResults.get(0).bitmap.getWidth();
		
		// This field and CardWidth must be set before SetCurOffset, which reads both to find and
		// report the selected card; parent is assigned first so that report reaches it.
		this.flipCardResults = flipCardResults;
		
		SetCurOffset(GetOffsetForFlipCardResult(closestResult));
		
		invalidate();	
		
	}
	
	
	/**
	 * Number 1 to 13 maps to ace through king; any other number or suit falls through to null.
	 * Each call decodes a fresh bitmap from resources.
	 */
	private Bitmap GetBitmapForCard(Card card){
		
		switch (card.Number){
		case 1:
			// Ace
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_ace);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_ace);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_ace);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_ace);
			}
			break;
		case 2:
			// 2
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_2);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_2);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_2);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_2);
			}
			break;
		case 3:
			// 3
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_3);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_3);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_3);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_3);
			}
			break;
		case 4:
			// 4
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_4);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_4);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_4);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_4);
			}
			break;
		case 5:
			// 5
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_5);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_5);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_5);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_5);
			}
			break;
		case 6:
			// 6
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_6);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_6);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_6);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_6);
			}
			break;
		case 7:
			// 7
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_7);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_7);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_7);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_7);
			}
			break;
		case 8:
			// 8
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_8);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_8);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_8);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_8);
			}
			break;
		case 9:
			// 9
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_9);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_9);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_9);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_9);
			}
			break;
		case 10:
			// 10
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_10);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_10);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_10);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_10);
			}
			break;
		case 11:
			// Jack
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_jack);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_jack);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_jack);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_jack);
			}
			break;
		case 12:
			// Queen
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_queen);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_queen);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_queen);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_queen);
			}
			break;
		case 13:
			// King
			switch (card.Suit){
			case Heart:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_heart_king);
			case Diamond:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_diamond_king);
			case Spade:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_spade_king);
			case Club:
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_card_club_king);
			}
			break;
		}
		return null;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// Clears the whole view to opaque red before the bands are drawn.
		canvas.drawColor(0xffff0000);
		
		// Linear interpolation by clock time: start 100, end 40 and 150 of 300 ms elapsed give pct
		// 0.5 and offset 70. Once past the duration the offset lands exactly on the end and the
		// animation stops.
		if (isAnimating){
			long curTime = System.currentTimeMillis();
			if (curTime > animationStartTime + animationDuration){
				curOffset = animatingEndOffset;
				isAnimating = false;
			} else if (curTime > animationStartTime){
				long elapsedTime = curTime - animationStartTime;
				float pct = (float)elapsedTime / (float)animationDuration;
				float offsetDif = animatingEndOffset - animatingStartOffset;
				// Writes curOffset directly, so animation frames bypass SetCurOffset's clamping
				// and change reports.
				curOffset = animatingStartOffset + (offsetDif * pct);
			}
		}
		
		if (flipCardResults != null && flipCardResults.size() != 0){
			
			// Left edge of card 0, placing its centre on curOffset.
			float curLeft = curOffset - (CardWidth * 0.5f);
			int curScore = flipCardResults.get(0).TotalScore;
			// The first score group stays red; the first change finds index 1 and picks blue, the
			// index flips to 0, so the next change picks red again.
			int curColorIndex = 1;
			int color = 0xffff0000;
			
			// Background colour alternates between red and blue each time the score changes
			for (FlipCardResult r : flipCardResults){
				if (r.TotalScore != curScore){
					curScore = r.TotalScore;
					
					
					if (curColorIndex == 0)
						color = 0xffff0000;
					else 
						color = 0xff0000ff;		
					
					curColorIndex = curColorIndex ^ 1;
				}
				
				// Skips slots lying wholly left of the view or starting beyond its right edge.
				if (curLeft >= -CardWidth && curLeft <= Width){
					
					paint.setColor(color);
					// Bands fill the full Height, while the bitmaps start CardTopOffset (2 dp)
					// below the top.
					canvas.drawRect(curLeft, 0, curLeft + CardWidth, Height, paint);
					
				}
				
				curLeft += CardWidth;
			}
			
			
			
			// A second pass from the same start draws every visible bitmap over the finished
			// bands.
			curLeft = curOffset - (CardWidth * 0.5f);
			for (FlipCardResult r : flipCardResults){		
				
				
				if (curLeft >= -CardWidth && curLeft <= Width){
					canvas.drawBitmap(r.bitmap, curLeft, CardTopOffset, paint);
				}
				
				curLeft += CardWidth;
			}
			
			
			
			// Reschedules a redraw about 10 ms later until the animation reaches its end.
			if (isAnimating)
				postDelayed(animationRunnable, 10);
		}
		
	}
	
	
	/**
	 * Only invalidates, so each posted tick leads to another onDraw call.
	 */
	private Runnable animationRunnable = new Runnable(){
		@Override
		public void run() {
			invalidate();
		}		
	};
	
}
