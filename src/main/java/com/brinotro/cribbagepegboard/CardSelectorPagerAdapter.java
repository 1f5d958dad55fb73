/*
 * Supplies a ViewPager with thirteen card pages, ace through king, all in one suit that SetSuit
 * can change. instantiateItem inflates the layout matching the current suit and position, adds it
 * to the container and returns the view itself as the page key. isViewFromObject and destroyItem
 * then work with that key, and both cast it to RelativeLayout, so each card layout's root view has
 * to be a RelativeLayout.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

public class CardSelectorPagerAdapter extends PagerAdapter {
	/**
	 * Suit used for every page inflated from now on; hearts until SetSuit is called.
	 */
	Suit _suit = Suit.Heart;
	
    // Declare Variables
    Context context;
    /**
     * Fetched again from the context on each instantiateItem call.
     */
    LayoutInflater inflater;
 
    public CardSelectorPagerAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * Stores the suit and notifies the pager that its data changed.
     */
    public void SetSuit(Suit suit){
    	_suit = suit;
    	notifyDataSetChanged();
    }
 
    @Override
    public int getCount() {
        // One page per rank; the pager asks only for positions 0 to 12, all of which the switches
        // below handle.
        return 13;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so an identity comparison matches it.
        return view == ((RelativeLayout) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	
    	// Looked up from the system service on every page rather than once in the constructor.
    	inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View card = null;
    	// The outer switch picks the suit and the inner one the rank: position 0 is the ace, 1 to
    	// 9 are the cards 2 to 10, then 10 is the jack, 11 the queen and 12 the king.
    	switch(_suit){
    		case Heart: {
    	        switch (position){
    			case 0:
    				// With attachToRoot false the container supplies layout parameters but the
    				// view is not added; the single addView below adds it.
    				card = inflater.inflate(R.layout.mini_card_heart_ace, container, false);
    				break;
    				
    			case 1:
    				card = inflater.inflate(R.layout.mini_card_heart_2, container, false);
    				break;
    			case 2:
    				card = inflater.inflate(R.layout.mini_card_heart_3, container, false);
    				break;
    			case 3:
    				card = inflater.inflate(R.layout.mini_card_heart_4, container, false);
    				break;
    			case 4:
    				card = inflater.inflate(R.layout.mini_card_heart_5, container, false);
    				break;
    			case 5:
    				card = inflater.inflate(R.layout.mini_card_heart_6, container, false);
    				break;
    			case 6:
    				card = inflater.inflate(R.layout.mini_card_heart_7, container, false);
    				break;
    			case 7:
    				card = inflater.inflate(R.layout.mini_card_heart_8, container, false);
    				break;
    			case 8:
    				card = inflater.inflate(R.layout.mini_card_heart_9, container, false);
    				break;
    			case 9:
    				card = inflater.inflate(R.layout.mini_card_heart_10, container, false);
    				break;
    			case 10:
    				card = inflater.inflate(R.layout.mini_card_heart_jack, container, false);
    				break;
    			case 11:
    				card = inflater.inflate(R.layout.mini_card_heart_queen, container, false);
    				break;
    			case 12:
    				card = inflater.inflate(R.layout.mini_card_heart_king, container, false);
    				break;
    			}
    		} break;
    		// Same position-to-rank mapping as hearts, using the diamond layouts.
    		case Diamond: {
    	        switch (position){
    			case 0:
    				card = inflater.inflate(R.layout.mini_card_diamond_ace, container, false);
    				break;
    				
    			case 1:
    				card = inflater.inflate(R.layout.mini_card_diamond_2, container, false);
    				break;
    			case 2:
    				card = inflater.inflate(R.layout.mini_card_diamond_3, container, false);
    				break;
    			case 3:
    				card = inflater.inflate(R.layout.mini_card_diamond_4, container, false);
    				break;
    			case 4:
    				card = inflater.inflate(R.layout.mini_card_diamond_5, container, false);
    				break;
    			case 5:
    				card = inflater.inflate(R.layout.mini_card_diamond_6, container, false);
    				break;
    			case 6:
    				card = inflater.inflate(R.layout.mini_card_diamond_7, container, false);
    				break;
    			case 7:
    				card = inflater.inflate(R.layout.mini_card_diamond_8, container, false);
    				break;
    			case 8:
    				card = inflater.inflate(R.layout.mini_card_diamond_9, container, false);
    				break;
    			case 9:
    				card = inflater.inflate(R.layout.mini_card_diamond_10, container, false);
    				break;
    			case 10:
    				card = inflater.inflate(R.layout.mini_card_diamond_jack, container, false);
    				break;
    			case 11:
    				card = inflater.inflate(R.layout.mini_card_diamond_queen, container, false);
    				break;
    			case 12:
    				card = inflater.inflate(R.layout.mini_card_diamond_king, container, false);
    				break;
    			}
    		} break;
    		// Same position-to-rank mapping as hearts, using the spade layouts.
    		case Spade: {
    	        switch (position){
    			case 0:
    				card = inflater.inflate(R.layout.mini_card_spade_ace, container, false);
    				break;
    				
    			case 1:
    				card = inflater.inflate(R.layout.mini_card_spade_2, container, false);
    				break;
    			case 2:
    				card = inflater.inflate(R.layout.mini_card_spade_3, container, false);
    				break;
    			case 3:
    				card = inflater.inflate(R.layout.mini_card_spade_4, container, false);
    				break;
    			case 4:
    				card = inflater.inflate(R.layout.mini_card_spade_5, container, false);
    				break;
    			case 5:
    				card = inflater.inflate(R.layout.mini_card_spade_6, container, false);
    				break;
    			case 6:
    				card = inflater.inflate(R.layout.mini_card_spade_7, container, false);
    				break;
    			case 7:
    				card = inflater.inflate(R.layout.mini_card_spade_8, container, false);
    				break;
    			case 8:
    				card = inflater.inflate(R.layout.mini_card_spade_9, container, false);
    				break;
    			case 9:
    				card = inflater.inflate(R.layout.mini_card_spade_10, container, false);
    				break;
    			case 10:
    				card = inflater.inflate(R.layout.mini_card_spade_jack, container, false);
    				break;
    			case 11:
    				card = inflater.inflate(R.layout.mini_card_spade_queen, container, false);
    				break;
    			case 12:
    				card = inflater.inflate(R.layout.mini_card_spade_king, container, false);
    				break;
    			}
    		} break;
    		// Same position-to-rank mapping as hearts, using the club layouts.
    		case Club: {
    	        switch (position){
    			case 0:
    				card = inflater.inflate(R.layout.mini_card_club_ace, container, false);
    				break;
    				
    			case 1:
    				card = inflater.inflate(R.layout.mini_card_club_2, container, false);
    				break;
    			case 2:
    				card = inflater.inflate(R.layout.mini_card_club_3, container, false);
    				break;
    			case 3:
    				card = inflater.inflate(R.layout.mini_card_club_4, container, false);
    				break;
    			case 4:
    				card = inflater.inflate(R.layout.mini_card_club_5, container, false);
    				break;
    			case 5:
    				card = inflater.inflate(R.layout.mini_card_club_6, container, false);
    				break;
    			case 6:
    				card = inflater.inflate(R.layout.mini_card_club_7, container, false);
    				break;
    			case 7:
    				card = inflater.inflate(R.layout.mini_card_club_8, container, false);
    				break;
    			case 8:
    				card = inflater.inflate(R.layout.mini_card_club_9, container, false);
    				break;
    			case 9:
    				card = inflater.inflate(R.layout.mini_card_club_10, container, false);
    				break;
    			case 10:
    				card = inflater.inflate(R.layout.mini_card_club_jack, container, false);
    				break;
    			case 11:
    				card = inflater.inflate(R.layout.mini_card_club_queen, container, false);
    				break;
    			case 12:
    				card = inflater.inflate(R.layout.mini_card_club_king, container, false);
    				break;
    			}
    		} break;
    	}

        // Add the card view to the ViewPager
        container.addView(card);
 
        // The returned view is the key later passed to isViewFromObject and destroyItem.
        return card;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added; the cast needs a RelativeLayout root.
        container.removeView((RelativeLayout) object);
 
    }

}
