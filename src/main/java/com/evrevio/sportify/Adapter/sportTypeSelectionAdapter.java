/*
 * Shows sport type names as plain text rows. For each position, getView inflates
 * list_item_sport_type and puts the string at that index into its sportType_item TextView. The
 * layout passed to the constructor goes only to ArrayAdapter.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevio.sportify.R;

import java.util.ArrayList;

public class sportTypeSelectionAdapter extends ArrayAdapter<String> {
    Context context;
    int resource;
    ArrayList<String> sportsTypeData;

    public sportTypeSelectionAdapter(Context context, int resource, ArrayList<String> sportsTypeData) {
        super(context, resource, sportsTypeData);
        this.context = context;
        this.resource = resource;
        this.sportsTypeData = sportsTypeData;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the fixed layout instead of resource, so resource only affects views ArrayAdapter
        // builds itself, such as its default drop-down rows.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_sport_type,parent,false);
        TextView textView = (TextView)view.findViewById(R.id.sportType_item);
        textView.setText(sportsTypeData.get(position));

        return view;
    }
}
