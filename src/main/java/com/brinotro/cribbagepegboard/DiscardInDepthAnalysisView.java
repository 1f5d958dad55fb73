/*
 * Shows the detail of one discard choice: the four kept cards and two crib cards as mini images,
 * the minimum, average and maximum scores, and a per-cut-card breakdown. PrepareForDisplay fills
 * everything from a DiscardOptionViewModel. It takes the six cards out of a fresh deck, scores
 * every remaining card as the cut for both hand and crib, and sorts those results. It then builds
 * a histogram of the totals and hands the sorted list to the card selector view.
 * OnSelectedFlipCardChanged updates the point labels and the histogram marker for one result. It
 * uses histogramView, which is assigned only in PrepareForDisplay, so that method must have run
 * first.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class DiscardInDepthAnalysisView extends RelativeLayout
{
    /**
     * Used only by the close button; while it is null, a close click does nothing.
     */
    public MainActivity mainActivity;

    /**
     * Screen density from the display metrics, in pixels per density-independent pixel.
     */
    float dipScalar;

    // Displays a number line for scores and a bar graph of the number of
    // times each score occurred for the cards that had not been selected
    HistogramView histogramView;

    /**
     * Receives the sorted cut-card results, the average score and this view at the end of
     * PrepareForDisplay.
     */
    CardSelectorInDepthAnalysisView cardSelectorInDepthAnalysisView;

    public DiscardInDepthAnalysisView(Context context)
    {
        super(context);
        Initialize(context);
    }

    public DiscardInDepthAnalysisView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Initialize(context);
    }

    /**
     * Inflates the layout into this view, then sets up the touch blocker and the close button. The
     * labels, images and histogram are looked up later, in PrepareForDisplay.
     */
    private void Initialize (Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.menu_discard_in_depth_analysis_view, this, true);
        dipScalar = context.getResources().getDisplayMetrics().density;

        cardSelectorInDepthAnalysisView = (CardSelectorInDepthAnalysisView)findViewById(R.id.discard_in_depth_card_selector);

        // This is to prevent touch events from going through to the view below this view.
        this.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        Button closeButton = (Button)findViewById(R.id.discard_in_depth_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                if (mainActivity != null)
                {
                    // Passes null as the clicked view, since the activity's handler is shared with
                    // other callers that supply one.
                    mainActivity.closeDiscardInDepthAnalysis(null);
                }
            }
        });
    }

    // A call to this gets the control to do work to get it ready to display a specific discard.
    public void PrepareForDisplay (DiscardOptionViewModel vm)
    {
        // Every label and image is looked up by id on each call, so this method can be called
        // again to show a different discard option.
        TextView textView;

        // vm must carry all six cards non-null, since SetMiniCardImage reads each card's Number
        // and Suit, and the deck removal uses them too.
        textView = (TextView)findViewById(R.id.discard_in_depth_crib_indicator);
        textView.setText((vm.IsPlayersCrib ? "Your crib" : "Opp. crib"));

        // Kept hand cards in the order the view model holds them, which is the selector order
        // minus the two discards.
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_hand_0), vm.HandCard0);
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_hand_1), vm.HandCard1);
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_hand_2), vm.HandCard2);
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_hand_3), vm.HandCard3);

        // The two crib discards, in the order of the search result.
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_crib_0), vm.Discard0);
        SetMiniCardImage((ImageView)findViewById(R.id.discard_in_depth_crib_1), vm.Discard1);

        textView = (TextView)findViewById(R.id.discard_in_depth_min_points);
        textView.setText(vm.MinScoreString);

        textView = (TextView)findViewById(R.id.discard_in_depth_avg_points);
        textView.setText(vm.AvgScoreString);

        textView = (TextView)findViewById(R.id.discard_in_depth_max_points);
        textView.setText(vm.MaxScoreString);

        // Get the results for each card.
        ArrayList<FlipCardResult> resultsArrayList = new ArrayList<FlipCardResult>(46);
        // A fresh deck, so taking out the six known cards leaves exactly the cards that could
        // still be cut, each scored once below.
        CardDeck cardDeck = new CardDeck();

        cardDeck.RemoveCard(vm.HandCard0);
        cardDeck.RemoveCard(vm.HandCard1);
        cardDeck.RemoveCard(vm.HandCard2);
        cardDeck.RemoveCard(vm.HandCard3);

        cardDeck.RemoveCard(vm.Discard0);
        cardDeck.RemoveCard(vm.Discard1);

        // 4 cards hand and 1 that we are drawing.
        ArrayList<Card> cards = new ArrayList<Card>(5);
        // The hand list keeps these four cards between loop passes; the cut is appended for
        // scoring and removed again.
        cards.add(vm.HandCard0);
        cards.add(vm.HandCard1);
        cards.add(vm.HandCard2);
        cards.add(vm.HandCard3);

        // 2 discards and 1 that we are drawing.
        ArrayList<Card> discards = new ArrayList<Card>(3);
        // The crib list holds the two discards between passes; the cut is added as its third card
        // for scoring.
        discards.add(vm.Discard0);
        discards.add(vm.Discard1);

        // Draws until DrawCard returns null, so every card left in the deck is tried once. The
        // draw order does not matter because the results are sorted afterwards.
        while (true)
        {
            Card cutCard = cardDeck.DrawCard();
            if (cutCard == null)
            {
                break;
            }

            // Adding, scoring and then removing the cut keeps cards at the four hand cards for the
            // next pass. remove() takes out the cut, because the deck no longer holds any card
            // equal to the six.
            cards.add(cutCard);
            // Called with false for the hand here and with true for the discards plus cut below;
            // the cut card is also passed on its own.
            int handScore = ComputerPlayer.GetScoreForCards(cards, cutCard, false);
            cards.remove(cutCard);

            // Same add, score and remove pattern as the hand, so discards is back to two cards
            // before the next draw.
            discards.add(cutCard);
            int cribScore = ComputerPlayer.GetScoreForCards(discards, cutCard, true);
            discards.remove(cutCard);

            FlipCardResult resultCard = new FlipCardResult();
            resultCard.Card = cutCard;
            resultCard.CribScore = cribScore;
            resultCard.IsPlayersCrib = vm.IsPlayersCrib;
            // Own crib points count for the player, the opponent's count against. Example: hand 8
            // and crib 3 gives a total of 11 in the player's crib and 5 in the opponent's.
            resultCard.TotalScore = (vm.IsPlayersCrib ? handScore + cribScore : handScore - cribScore);
            resultsArrayList.add(resultCard);
        }

        // FlipCardResult.compareTo orders by TotalScore ascending and breaks ties by card Number,
        // so equal totals list lower cards first.
        Collections.sort(resultsArrayList);

        // Get information for displaying the histogram.

        // X axis for the histogram - the possible totals, from -6 to 37.
        int[] x = new int[44];
        // Fills 44 buckets: x[0] is -6 and x[43] is 37, so x[i] is always i - 6.
        for (int n = -6; n < 38; n++)
        {
            x[n + 6] = n;
        }

        // Y axis for the histogram - The number of times each possible score occurred in resultsArrayList.
        int[] y = new int[44];
        // Counts how many cut cards gave each total. A total t goes in y[t + 6]; for example, a
        // total of 5 counts in y[11]. Every total must therefore lie between -6 and 37 to land in
        // the array.
        for (FlipCardResult resultCard : resultsArrayList)
        {
            y[resultCard.TotalScore + 6] += 1;
        }

        // Assigned here rather than in Initialize, so OnSelectedFlipCardChanged depends on
        // PrepareForDisplay having run first.
        histogramView = (HistogramView)findViewById(R.id.discard_in_depth_histogram);
        histogramView.SetData(x, y);

        // Passes the sorted results, the search's average and this view, so the selector can work
        // with the same ordering the histogram was built from.
        cardSelectorInDepthAnalysisView.SetCards(resultsArrayList, vm.AvgScoreFloat, this);
    }

    /**
     * Shows the points for one cut card's result and moves the histogram's marker to its total.
     */
    public void OnSelectedFlipCardChanged(FlipCardResult resultCard)
    {
        TextView textView;

        // The score for the currently selected card.
        textView = (TextView)findViewById(R.id.discard_in_depth_current_points);
        // Example: a total of 12 shows as "= 12 points", and a total of -3 as "= -3 points".
        textView.setText(String.format("= %d points", resultCard.TotalScore));

        // The crib score for the currently selected card.
        textView = (TextView)findViewById(R.id.discard_in_depth_crib_points);
        // A zero crib score leaves the label empty, so no "+0" or "-0" is shown.
        if (resultCard.CribScore == 0)
        {
            textView.setText("");
        }
        else
        {
            // The sign follows the formula in PrepareForDisplay: crib points were added to reach
            // TotalScore in the player's crib and subtracted in the opponent's. Example: a crib
            // score of 4 shows "+4 pts" for the player's crib and "-4 pts" for the opponent's.
            if (resultCard.IsPlayersCrib)
            {
                textView.setText(String.format("+%d pts", resultCard.CribScore));
            }
            else
            {
                textView.setText(String.format("-%d pts", resultCard.CribScore));
            }
        }

        // Update the histogram to indicate the score for the currently selected card.
        histogramView.SetSelectedScore(resultCard.TotalScore);
    }

    /**
     * Picks a drawable by card Number first, then by Suit. Number 1 is shown as the ace, 2 to 10
     * as numbered cards, 11 as jack, 12 as queen and 13 as king. A Number outside 1 to 13 matches
     * no case and leaves the image as it was.
     */
    private void SetMiniCardImage (ImageView imageView, Card card)
    {
        switch (card.Number)
        {
            // Each outer case has an inner switch over the four suits, with one drawable per suit.
            case 1:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_ace);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_ace);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_ace);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_ace);
                        break;
                    }
                }
                // This break leaves the outer switch; the breaks inside the inner switch only
                // leave the suit switch.
                break;
            }

            case 2:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_2);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_2);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_2);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_2);
                        break;
                    }
                }
                break;
            }

            case 3:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_3);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_3);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_3);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_3);
                        break;
                    }
                }
                break;
            }

            case 4:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_4);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_4);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_4);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_4);
                        break;
                    }
                }
                break;
            }

            case 5:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_5);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_5);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_5);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_5);
                        break;
                    }
                }
                break;
            }

            case 6:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_6);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_6);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_6);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_6);
                        break;
                    }
                }
                break;
            }

            case 7:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_7);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_7);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_7);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_7);
                        break;
                    }
                }
                break;
            }

            case 8:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_8);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_8);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_8);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_8);
                        break;
                    }
                }
                break;
            }

            case 9:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_9);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_9);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_9);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_9);
                        break;
                    }
                }
                break;
            }

            // 10 uses its own numbered drawable, like 2 through 9.
            case 10:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_10);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_10);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_10);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_10);
                        break;
                    }
                }
                break;
            }

            // 11 maps to the jack images.
            case 11:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_jack);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_jack);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_jack);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_jack);
                        break;
                    }
                }
                break;
            }

            // 12 maps to the queen images.
            case 12:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_queen);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_queen);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_queen);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_queen);
                        break;
                    }
                }
                break;
            }

            // 13 maps to the king images; this is the last case, and there is no default branch.
            case 13:
            {
                switch (card.Suit)
                {
                    case Heart:
                    {
                        imageView.setImageResource(R.drawable.mini_card_heart_king);
                        break;
                    }
                    case Diamond:
                    {
                        imageView.setImageResource(R.drawable.mini_card_diamond_king);
                        break;
                    }
                    case Spade:
                    {
                        imageView.setImageResource(R.drawable.mini_card_spade_king);
                        break;
                    }
                    case Club:
                    {
                        imageView.setImageResource(R.drawable.mini_card_club_king);
                        break;
                    }
                }
                break;
            }
        }
    }
}
