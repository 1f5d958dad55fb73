/*
 * Supplies the list rows that show rivalries, each with two or three player names and their win
 * counts. UpdateRivalriesList swaps in a new list and invalidates the data set, so the list view
 * rebuilds from getCount and getView. Rows are inflated only when there is no recycled view to
 * reuse.
 */
package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RivalriesListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Rivalry> rivalries;

    public RivalriesListViewAdapter( Context context )
    {
        // Starts empty, so getCount returns 0 until a list is supplied.
        rivalries = new ArrayList<Rivalry>();
        this.context = context;
    }

    public void UpdateRivalriesList( ArrayList<Rivalry> rivalries )
    {
        // Keeps the caller's list object itself; later changes to it appear only when the view
        // next asks for rows.
        this.rivalries = rivalries;

        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return rivalries.size();
    }

    @Override
    public Object getItem(int position) {
        return rivalries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every field below must be set again for each
        // position.
        if ( convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rivalry_list_view_item, parent, false);
        }

        Rivalry rivalry = rivalries.get(position);

        TextView player1name = (TextView)convertView.findViewById(R.id.rivalry_list_item_player1_name);
        player1name.setText( rivalry.Player1 );
        TextView player1wins = (TextView)convertView.findViewById(R.id.rivalry_list_item_player1_wins);
        player1wins.setText( String.format( "%d", rivalry.Player1Wins ) );
        TextView player2name = (TextView)convertView.findViewById(R.id.rivalry_list_item_player2_name);
        player2name.setText( rivalry.Player2 );
        TextView player2wins = (TextView)convertView.findViewById(R.id.rivalry_list_item_player2_wins);
        player2wins.setText( String.format( "%d", rivalry.Player2Wins ) );

        // The third-player block is set to VISIBLE or GONE on every call, so a recycled
        // three-player row does not keep its block when it is reused for a two-player rivalry.
        View player3View = convertView.findViewById(R.id.rivalry_list_item_player3);
        if( rivalry.IsThreePlayers ) {
            TextView player3name = (TextView) convertView.findViewById(R.id.rivalry_list_item_player3_name);
            player3name.setText(rivalry.Player3);
            TextView player3wins = (TextView) convertView.findViewById(R.id.rivalry_list_item_player3_wins);
            player3wins.setText(String.format("%d", rivalry.Player3Wins));
            player3View.setVisibility( View.VISIBLE );
        }
        else {
            player3View.setVisibility( View.GONE );
        }

        return convertView;
    }
}
