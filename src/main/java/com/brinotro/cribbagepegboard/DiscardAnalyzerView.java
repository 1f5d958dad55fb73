/*
 * Lets the user pick six cards through six selector views, finds the best two to discard to the
 * crib on a background thread, and marks them with arrows and an average-score label.
 * UpdateDiscardIndicators starts one search thread per call. The result is posted back to the UI
 * thread, kept in optimalResult only if it belongs to the latest search, and drawn by
 * IndicateOptimalArrowsThreadSafe. The optimal-discard button builds a DiscardOptionViewModel from
 * optimalResult for the activity's in-depth view, while the all-discards button hands the activity
 * the six cards directly. The crib check box sets whose crib the discards go to and reruns the
 * search.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DiscardAnalyzerView extends RelativeLayout
{
    /**
     * Set by the owner after construction; both analysis buttons call it directly, so it must be
     * set before they are clicked.
     */
    public MainActivity mainActivity;

    CardSelectorView cardSelectorView1;
    CardSelectorView cardSelectorView2;
    CardSelectorView cardSelectorView3;
    CardSelectorView cardSelectorView4;
    CardSelectorView cardSelectorView5;
    CardSelectorView cardSelectorView6;

    OptimalArrowsView optimalArrowsView;
    Button optimalDiscardButton;

    Button allPlaysButton;
    CheckBox cribCheckBox;
    TextView cribText;

    float dipScalar;
    /**
     * False until Initialize has assigned every child view. UpdateDiscardIndicators returns at
     * once while it is false, since a search reads cribCheckBox and later updates the buttons.
     */
    boolean isInitialized = false;
    /**
     * Written only on the UI thread inside the posted runnable, and null until the first search
     * completes. IndicateOptimalArrowsThreadSafe and ShowInDepthAnalysis read its cards and
     * optimalScore.
     */
    ComputerPlayer.FindOptimalCribDiscardsResult optimalResult;
    // The cards of the latest search; a search started before it finds them changed and drops its result.
    ArrayList<Card> latestSearchCards;

    // The 2 discards which were most optimal based on the currently selected cards.
    ArrayList<Card> bestDiscards = new ArrayList<Card>(2);

    public DiscardAnalyzerView(Context context)
    {
        super(context);
        Initialize(context);
    }

    public DiscardAnalyzerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Initialize(context);
    }

    /**
     * Inflates the layout into this view and links each selector back here through its
     * discardAnalyzerView field. It then gives the selectors a starting hand of 2, 3, 4, 9, 11 and
     * 12 spread over the four suits and wires the buttons and check box.
     */
    private void Initialize(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.menu_discard_analyzer_view, this, true);

        dipScalar = context.getResources().getDisplayMetrics().density;

        cardSelectorView1 = (CardSelectorView)findViewById(R.id.card_selector_view_1);
        cardSelectorView1.discardAnalyzerView = this;

        cardSelectorView2 = (CardSelectorView)findViewById(R.id.card_selector_view_2);
        cardSelectorView2.discardAnalyzerView = this;

        cardSelectorView3 = (CardSelectorView)findViewById(R.id.card_selector_view_3);
        cardSelectorView3.discardAnalyzerView = this;

        cardSelectorView4 = (CardSelectorView)findViewById(R.id.card_selector_view_4);
        cardSelectorView4.discardAnalyzerView = this;

        cardSelectorView5 = (CardSelectorView)findViewById(R.id.card_selector_view_5);
        cardSelectorView5.discardAnalyzerView = this;

        cardSelectorView6 = (CardSelectorView)findViewById(R.id.card_selector_view_6);
        cardSelectorView6.discardAnalyzerView = this;

        optimalArrowsView = (OptimalArrowsView)findViewById(R.id.optimal_arrows_view);

        cardSelectorView1.SetSelectedCard(Suit.Heart, 2);
        cardSelectorView2.SetSelectedCard(Suit.Club, 3);
        cardSelectorView3.SetSelectedCard(Suit.Diamond, 4);
        cardSelectorView4.SetSelectedCard(Suit.Spade, 9);
        cardSelectorView5.SetSelectedCard(Suit.Heart, 11);
        cardSelectorView6.SetSelectedCard(Suit.Club, 12);

        optimalDiscardButton = (Button)findViewById(R.id.discard_analyzer_optimal_button);
        optimalDiscardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                ShowInDepthAnalysis();
            }
        });

        allPlaysButton = (Button)findViewById(R.id.descard_analyzer_all_possible_button);
        allPlaysButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                ShowAllPossibleDiscards();
            }
        });

        // The listener uses cribText, which is assigned only after this call. This works because
        // the listener first runs on a later change of the box, after Initialize has finished.
        cribCheckBox = (CheckBox)findViewById(R.id.discard_analyzer_crib_check_box);
        cribCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                cribText.setText((isChecked ? "Your crib" : "Opp. crib"));
                UpdateDiscardIndicators();
            }
        });

        cribText = (TextView)findViewById(R.id.discard_analyzer_crib_text);

        // Set last, so a search can start only once every field it uses has been assigned.
        isInitialized = true;
    }

    private void discardAnalyzerCloseButtonClick (View v)
    {
        if (mainActivity != null)
        {
            mainActivity.discardAnalyzerCloseButtonClick(v);
        }
    }

    /**
     * Starts a background search for the six selected cards and returns at once. Each call stores
     * a new list in latestSearchCards. When several searches overlap, only the one started last
     * may publish its result, whichever thread finishes first.
     */
    public void UpdateDiscardIndicators ()
    {
        if (isInitialized == false)
        {
            return;
        }

        ArrayList<Card> cards = GetSelectedCards();
        latestSearchCards = cards;

        class OneShotTask implements Runnable
        {
            ArrayList<Card> cards;
            DiscardAnalyzerView parent;

            OneShotTask (ArrayList<Card> cards, DiscardAnalyzerView parent)
            {
                this.cards = cards;
                this.parent = parent;
            }

            @Override
            public void run()
            {
                // Runs off the UI thread, since the search over every discard pair is the slow
                // part. The outcome is stored in the shared field optimalResult on the UI thread,
                // and only while this is still the latest search.
                final ComputerPlayer.FindOptimalCribDiscardsResult result = ComputerPlayer.FindOptimalCribDiscards(cards, cribCheckBox.isChecked());
                post(new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        // A reference comparison, not equals(): a later search over the same cards
                        // still supersedes this one, because GetSelectedCards returns a new list
                        // each time.
                        if (cards != latestSearchCards)
                            return;
                        optimalResult = result;
                        parent.IndicateOptimalArrowsThreadSafe();
                    }
                });
            }
        }

        // Earlier threads are not stopped; they finish their search, and the check in the posted
        // runnable drops their result.
        Thread thread = new Thread(new OneShotTask(cards, this));
        thread.start();
    }

    // Show the arrows based on the results from the callback.  Additionally, an
    // ArrayList is setup with the card data itself.
    public void IndicateOptimalArrowsThreadSafe ()
    {
        // Runs on the UI thread from the posted runnable, with optimalResult already set; the
        // result's first two cards are the chosen discards.
        Card card1 = optimalResult.cards.get(0);
        Card card2 = optimalResult.cards.get(1);

        ArrayList<Card> cards = GetSelectedCards();

        int index1 = 0;
        int index2 = 0;
        ArrayList<Card> optimalCards = new ArrayList<Card>(2);
        // Matches the discards to selector positions with equals(). Example: if the result held
        // the cards in slots 3 and 5, index1 becomes 3 and index2 becomes 5. An index stays 0 when
        // its card is not found.
        for (int n = 0; n < cards.size(); n++)
        {
            if (cards.get(n).equals(card1))
            {
                optimalCards.add(cards.get(n));
                index1 = n;
            }
            if (cards.get(n).equals(card2))
            {
                optimalCards.add(cards.get(n));
                index2 = n;
            }
        }

        bestDiscards = optimalCards;

        // Example: an optimalScore of 7.456 is shown as "avg score 7.46 pts" under the first line.
        optimalDiscardButton.setText(String.format("Optimal discard\navg score %.2f pts", optimalResult.optimalScore));

        optimalArrowsView.SetSelectedArrows(index1, index2);

        // Show the buttons to get to the in depth data.
        optimalDiscardButton.setVisibility(View.VISIBLE);
        allPlaysButton.setVisibility(View.VISIBLE);
    }

    /**
     * A new list of the six selected cards, in selector order.
     */
    private ArrayList<Card> GetSelectedCards ()
    {
        ArrayList<Card> cards = new ArrayList<Card>(6);
        cards.add(cardSelectorView1.GetCurrentSelectedCard());
        cards.add(cardSelectorView2.GetCurrentSelectedCard());
        cards.add(cardSelectorView3.GetCurrentSelectedCard());
        cards.add(cardSelectorView4.GetCurrentSelectedCard());
        cards.add(cardSelectorView5.GetCurrentSelectedCard());
        cards.add(cardSelectorView6.GetCurrentSelectedCard());
        return cards;
    }

    /**
     * Does not use optimalResult, so it works before any search has finished; the activity gets
     * the six cards and whether the crib is the player's.
     */
    private void ShowAllPossibleDiscards ()
    {
        ArrayList<Card> cards = GetSelectedCards();

        mainActivity.showAllPossibleDiscardsFromDiscardAnalyzer(cards, cribCheckBox.isChecked());
    }

    /**
     * Needs a completed search, since it reads optimalResult without a check.
     */
    private void ShowInDepthAnalysis()
    {
        // The 2 optimal discards.
        ArrayList<Card> discardCards = new ArrayList<Card>(2);
        Card card1 = optimalResult.cards.get(0);
        discardCards.add(card1);
        Card card2 = optimalResult.cards.get(1);
        discardCards.add(card2);

        // The 4 cards that stay in the hand: the six selected cards with each optimal discard taken
        // out once. remove() matches with equals(), since the selectors return a new Card on every
        // call, and takes out only one of two equal cards.
        ArrayList<Card> cards = GetSelectedCards();
        cards.remove(card1);
        cards.remove(card2);

        // Supplies the average, minimum and maximum shown in the detail view for these four kept
        // cards and two discards.
        ComputerPlayer.GetScoreForPossibleDiscardsResult result = ComputerPlayer.GetAverageScoreForPossibleDiscards(
                cards, discardCards, cribCheckBox.isChecked());

        DiscardOptionViewModel vm = new DiscardOptionViewModel();
        vm.IsPlayersCrib = cribCheckBox.isChecked();
        vm.AvgScoreString = String.format("%.2f", result.averageScore);
        // The float comes from the search, while the average string comes from the call above; the
        // in-depth view passes the float on to its card selector.
        vm.AvgScoreFloat = optimalResult.optimalScore;
        vm.MinScoreString = String.format("%d", result.minScore);
        vm.MaxScoreString = String.format("%d", result.maxScore);
        vm.Discard0 = card1;
        vm.Discard1 = card2;
        // cards must hold exactly four entries here, which is the case when both discards were
        // found among the six and removed.
        vm.HandCard0 = cards.get(0);
        vm.HandCard1 = cards.get(1);
        vm.HandCard2 = cards.get(2);
        vm.HandCard3 = cards.get(3);
        mainActivity.showInDepthAnalysisViewFromDiscardAnalyzerView(vm);
    }
}
