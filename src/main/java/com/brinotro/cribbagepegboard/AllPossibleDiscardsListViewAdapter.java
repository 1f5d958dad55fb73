/*
 * Builds and shows one list row for every way to split a hand into two cards for the crib and the
 * cards that stay. The constructor walks each pair of positions in handCards and asks
 * ComputerPlayer for the minimum, maximum and average score of that split. It adds a crib-bonus
 * note, sorts the finished rows and stores them, and the BaseAdapter overrides then serve that
 * fixed list to a ListView. getView fills a fresh or recycled row with six mini card images and
 * three score strings, and tints any row whose two discards were both among playedCards.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows are computed once in the constructor and discardOptions is never changed afterwards, so
 * getCount, getItem and getItemId all reflect that one snapshot.
 */
public class AllPossibleDiscardsListViewAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // With six hand cards this is 15, one row per unordered pair of discards, C(6,2).
        return discardOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return discardOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; it stays stable because the list does not change after
        // construction.
        return position;
    }

    private Context context;
    /**
     * Starts empty and is replaced wholesale by the sorted list at the end of the constructor.
     */
    private ArrayList<DiscardOptionViewModel> discardOptions = new ArrayList<>();

    /**
     * handCards needs at least six entries, because every row reads four kept cards and two
     * discards and a shorter list makes thisHand.get(3) throw IndexOutOfBoundsException;
     * playedCards may be null.
     */
    public AllPossibleDiscardsListViewAdapter(Context context, ArrayList<Card> handCards, boolean isPlayersCrib, ArrayList<Card> playedCards) {
        this.context = context;

        CardDeck deck = new CardDeck();
        for (Card card : handCards)
            deck.RemoveCard(card);      // remove all the 6 cards from the deck

        // Initial capacity 15 is 6*5/2, the number of two-card discards from six cards.
        ArrayList<DiscardOptionViewModel> options = new ArrayList<>(6 * 5 / 2);
        ArrayList<Card> thisHand = new ArrayList<>(4);
        ArrayList<Card> thisDiscard = new ArrayList<>(2);
        // Keeping j above i visits each unordered pair once: for six cards i runs 0..4 and j runs
        // i+1..5, giving 5+4+3+2+1 = 15 splits.
        for (int i = 0; i < handCards.size() - 1; ++i) {
            for (int j = i + 1; j < handCards.size(); ++j) {
                // The two scratch lists are reused on every pass, so they must be emptied first;
                // the view models keep the Card objects, not these lists.
                thisHand.clear();
                thisDiscard.clear();
                // Cards at positions i and j go to the crib and the rest stay in hand in their
                // original order, e.g. i=0, j=3 discards cards 0 and 3 and keeps cards 1, 2, 4 and
                // 5.
                for (int k = 0; k < handCards.size(); ++k) {
                    if (k == i || k == j)
                        thisDiscard.add(handCards.get(k));
                    else
                        thisHand.add(handCards.get(k));
                }

                // Scores are requested while both lists are still in hand order; the sorts below
                // run only afterwards.
                ComputerPlayer.GetScoreForPossibleDiscardsResult result = ComputerPlayer.GetAverageScoreForPossibleDiscards(thisHand, thisDiscard, isPlayersCrib);
                String cribPointsString = "";
                // A pair (equal Number) or two point values summing to 15 already guarantees 2
                // crib points, e.g. a 5 and a king give 5 + 10 = 15; the note is positive when the
                // crib is the player's own and negative otherwise.
                if (thisDiscard.get(0).Number == thisDiscard.get(1).Number || thisDiscard.get(0).getPointValue() + thisDiscard.get(1).getPointValue() == 15)
                    cribPointsString = isPlayersCrib ? "+2 pts in crib" : "-2 pts in crib";

                // Card.compareTo orders by Number only, so each row shows its cards from low to
                // high rank; equal ranks of different suits keep their prior order because
                // Collections.sort is stable.
                Collections.sort(thisDiscard);
                Collections.sort(thisHand);
                DiscardOptionViewModel optionViewModel = new DiscardOptionViewModel();
                optionViewModel.IsPlayersCrib = isPlayersCrib;
                // Shown with two decimals, e.g. 7.456 becomes 7.46, using the default locale's
                // decimal separator; AvgScoreFloat keeps the unrounded value alongside it.
                optionViewModel.AvgScoreString = String.format("%.2f", result.averageScore);
                optionViewModel.AvgScoreFloat = result.averageScore;
                optionViewModel.MinScoreString = String.format("%d", result.minScore);
                optionViewModel.MaxScoreString = String.format("%d", result.maxScore);
                optionViewModel.CribPointsString = cribPointsString;
                optionViewModel.Discard0 = thisDiscard.get(0);
                optionViewModel.Discard1 = thisDiscard.get(1);
                optionViewModel.HandCard0 = thisHand.get(0);
                optionViewModel.HandCard1 = thisHand.get(1);
                optionViewModel.HandCard2 = thisHand.get(2);
                optionViewModel.HandCard3 = thisHand.get(3);
                // Flags the row only when both discards are in playedCards, matched through
                // Card.equals on suit and number; a null playedCards never flags a row.
                optionViewModel.isPlayedCards = (playedCards != null && playedCards.contains(thisDiscard.get(0)) && playedCards.contains(thisDiscard.get(1)));
                options.add(optionViewModel);
            }
        }
        // Rows follow DiscardOptionViewModel's natural ordering, so list positions and item ids
        // are sorted positions, not the order the pairs were generated in.
        Collections.sort(options);

        discardOptions = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back an old row when it can; inflating only when none is offered keeps
        // scrolling cheap, and attachToRoot is false because ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.all_possible_discards_list_view_item, parent, false);
        }

        // getItem returns Object, so the cast restores the view model built in the constructor.
        DiscardOptionViewModel discardOption = (DiscardOptionViewModel) this.getItem(position);

        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_hand0), discardOption.HandCard0);
        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_hand1), discardOption.HandCard1);
        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_hand2), discardOption.HandCard2);
        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_hand3), discardOption.HandCard3);
        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_crib0), discardOption.Discard0);
        SetMiniCardImage((ImageView) convertView.findViewById(R.id.all_possible_discards_item_crib1), discardOption.Discard1);
        ((TextView) convertView.findViewById(R.id.all_possible_discards_item_min)).setText(discardOption.MinScoreString);
        ((TextView) convertView.findViewById(R.id.all_possible_discards_item_max)).setText(discardOption.MaxScoreString);
        ((TextView) convertView.findViewById(R.id.all_possible_discards_item_avg)).setText(discardOption.AvgScoreString);

        TextView playerIndicatorTextView = (TextView) convertView.findViewById(R.id.all_possible_discards_player_indicator);
        // Both branches set the background and the indicator visibility because a recycled row may
        // still carry the red tint from another position; without the else, stale highlights would
        // appear.
        if (discardOption.isPlayedCards) {
            // Alpha 190 of 255 gives a mostly opaque red tint.
            convertView.setBackgroundColor(Color.argb(190, 255, 0, 0));
            playerIndicatorTextView.setVisibility(View.VISIBLE);
        }
        else {
            // Colour value 0 is fully transparent, clearing any earlier tint.
            convertView.setBackgroundColor(0);
            playerIndicatorTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Maps Number 1..13 and Suit to a mini drawable through nested switches; a Number outside that
     * range or any other suit value sets nothing, so the ImageView keeps its previous image, which
     * in a recycled row belongs to another card.
     */
    private void SetMiniCardImage(ImageView imageView, Card card) {
        // Rank 1 uses the ace images and ranks 11, 12 and 13 use the jack, queen and king images;
        // every other rank uses its numbered image.
        switch(card.Number) {
            case 1:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_ace);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_ace);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_ace);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_ace);
                        break;
                }
                break;
            case 2:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_2);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_2);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_2);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_2);
                        break;
                }
                break;
            case 3:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_3);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_3);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_3);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_3);
                        break;
                }
                break;
            case 4:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_4);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_4);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_4);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_4);
                        break;
                }
                break;
            case 5:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_5);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_5);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_5);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_5);
                        break;
                }
                break;
            case 6:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_6);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_6);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_6);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_6);
                        break;
                }
                break;
            case 7:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_7);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_7);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_7);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_7);
                        break;
                }
                break;
            case 8:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_8);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_8);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_8);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_8);
                        break;
                }
                break;
            case 9:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_9);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_9);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_9);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_9);
                        break;
                }
                break;
            case 10:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_10);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_10);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_10);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_10);
                        break;
                }
                break;
            case 11:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_jack);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_jack);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_jack);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_jack);
                        break;
                }
                break;
            case 12:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_queen);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_queen);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_queen);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_queen);
                        break;
                }
                break;
            case 13:
                switch(card.Suit) {
                    case Heart:
                        imageView.setImageResource(R.drawable.mini_card_heart_king);
                        break;
                    case Diamond:
                        imageView.setImageResource(R.drawable.mini_card_diamond_king);
                        break;
                    case Spade:
                        imageView.setImageResource(R.drawable.mini_card_spade_king);
                        break;
                    case Club:
                        imageView.setImageResource(R.drawable.mini_card_club_king);
                        break;
                }
                break;
        }
    }
}
