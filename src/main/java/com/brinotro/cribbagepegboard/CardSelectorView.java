/*
 * Lets the user pick a playing card with a ViewPager whose page index is the card number minus
 * one, plus a suit selector that holds a reference back to this view. The chosen suit and number
 * are kept here and read through GetCurrentSelectedCard. Swiping pages and changing suit refresh
 * the discard analyzer's indicators whenever one has been attached.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class CardSelectorView extends RelativeLayout {
    /**
     * Starts as Heart and number 1, which matches the pager's first page, index 0.
     */
    private Suit curSelectedSuit = Suit.Heart;
    private int curSelectedNumber = 1;

    ViewPager viewPager;
    CardSelectorPagerAdapter cardSelectorPagerAdapter;
    SuitSelectorView suitSelectorView;
    /**
     * Assigned from outside after construction, and every use checks it for null, so the selector
     * also works without one.
     */
    public DiscardAnalyzerView discardAnalyzerView;

    public CardSelectorView(Context context) {
        super(context);
        Initialize(context);
    }

    public CardSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize(context);
    }

    private void Initialize(Context ctx) {
        LayoutInflater inflater = (LayoutInflater)
                ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(
                R.layout.card_selector_view, this, true);

        this.viewPager = findViewById(R.id.card_selector_view_pager);
        this.cardSelectorPagerAdapter = new CardSelectorPagerAdapter(ctx);
        this.viewPager.setAdapter(this.cardSelectorPagerAdapter);

        this.suitSelectorView = findViewById(R.id.suit_selector_view);
        // Gives the suit selector a back reference so it can call into this view.
        this.suitSelectorView.cardSelectorView = this;

        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is card 1, so swiping to page 9 selects card 10.
                curSelectedNumber = position + 1;
                if (discardAnalyzerView != null) {
                    discardAnalyzerView.UpdateDiscardIndicators();
                }
            }
        };

        this.viewPager.setOnPageChangeListener(viewPagerPageChangeListener);
    }

    public void SetSelectedCard(Suit suit, int cardNumber) {
        if (curSelectedSuit != suit) {
            curSelectedSuit = suit;
            suitSelectorView.SetSelectedSuit(suit);
            cardSelectorPagerAdapter.SetSuit(suit);
            // Setting the adapter again makes the pager rebuild its pages for the new suit.
            viewPager.setAdapter(cardSelectorPagerAdapter);
        }
        curSelectedNumber = cardNumber;
        viewPager.setCurrentItem(cardNumber - 1);
        viewPager.invalidate();
    }

    public void SetSelectedSuit(Suit suit) {
        if (curSelectedSuit != suit) {
            curSelectedSuit = suit;
            cardSelectorPagerAdapter.SetSuit(suit);
            // setAdapter returns the pager to its first page, so the position is read first and
            // restored afterwards, which keeps the same number showing under the new suit.
            int curPos = viewPager.getCurrentItem();
            viewPager.setAdapter(cardSelectorPagerAdapter);
            viewPager.setCurrentItem(curPos);
            viewPager.invalidate();
            if (discardAnalyzerView != null) {
                discardAnalyzerView.UpdateDiscardIndicators();
            }
        }
    }

    public Card GetCurrentSelectedCard() {
        return new Card(curSelectedSuit, curSelectedNumber);
    }
}
