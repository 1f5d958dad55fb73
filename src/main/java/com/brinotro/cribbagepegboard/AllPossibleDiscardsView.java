/*
 * Hosts the list of all discard splits inside a RelativeLayout and routes user actions back to the
 * MainActivity held in mainActivity. PrepareForDisplay builds a fresh adapter from the hand and
 * attaches it, a tap on a row passes that row's view model on for in-depth analysis, and the close
 * handler forwards to the activity when one is set.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class AllPossibleDiscardsView extends RelativeLayout {
    float dipScalar;
    AllPossibleDiscardsListViewAdapter adapter;
    public MainActivity mainActivity;

    public AllPossibleDiscardsView(Context context) {
        super(context);
        Initialize(context);
    }

    public AllPossibleDiscardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Initialize(context);
    }

    private void Initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated layout children of this view, which is what lets
        // findViewById below find the list.
        inflater.inflate(R.layout.all_possible_discards_view, this, true);

        dipScalar = context.getResources().getDisplayMetrics().density;      // for converting px to dip

        ListView listView = (ListView) findViewById(R.id.all_possible_discards_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Depends on PrepareForDisplay having set adapter and on mainActivity being
                // assigned; without either, a click throws NullPointerException.
                DiscardOptionViewModel discardOption = (DiscardOptionViewModel) adapter.getItem(position);
                mainActivity.showInDepthAnalysisViewFromAllPossibleDiscardsView(discardOption);
            }
        });
    }

    public void PrepareForDisplay(Context context, ArrayList<Card> handCards, boolean isPlayersCrib, ArrayList<Card> playedCards)
    {
        // Replaces any earlier adapter, recomputing every split for the new hand.
        adapter = new AllPossibleDiscardsListViewAdapter(context, handCards, isPlayersCrib, playedCards);
        ((ListView) findViewById(R.id.all_possible_discards_list_view)).setAdapter(adapter);
    }

    public void allPossibleDiscardsCloseButtonClick(View view) {
        if (mainActivity != null)
            mainActivity.allPossibleDiscardsCloseButtonClick(view);
    }
}
