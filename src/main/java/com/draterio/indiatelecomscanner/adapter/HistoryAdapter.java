/*
 * Binds a list of DataModel entries to the row layout for a ListView, filling three text views per
 * row from the entry's name, date and time getters.
 */
package com.draterio.indiatelecomscanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.model.DataModel;

import java.util.ArrayList;

/**
 * Shows each history entry in the row layout: distributor name, date and time.
 */
public class HistoryAdapter extends ArrayAdapter<DataModel> {

    public HistoryAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_history, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only rebound. A new row is inflated with attachToRoot false
        // because the list view adds it to itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_history, parent, false);
        }
        // getItem reads from the list handed to the constructor, so the row at position i always
        // shows the i-th entry of that list.
        DataModel dataModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.history_name)).setText(dataModel.getName());
        ((TextView) convertView.findViewById(R.id.history_date)).setText(dataModel.getDate());
        ((TextView) convertView.findViewById(R.id.history_time)).setText(dataModel.getTime());
        return convertView;
    }
}
