/*
 * Adapts an array of string resource ids to list rows. Each row is inflated from the layout id
 * given to setLayoutItemId, and the text view found by the id given to setTextId shows the string
 * at that position. Both setters must run before the first getView, because both fields start at
 * 0.
 */
package com.velviria.common.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a string resource.
 */
public class SimlpeSelectionListViewAdapter extends BaseAdapter {

    private int[] stringIds;

    private int layoutItemId;

    private int textId;

    public SimlpeSelectionListViewAdapter(int[] stringIds) {
        this.stringIds = stringIds;
    }

    public void setLayoutItemId(int layoutItemId) {
        this.layoutItemId = layoutItemId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getCount() {
        return stringIds.length;
    }

    public Object getItem(int position) {
        return stringIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so only its text is reset.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(layoutItemId, parent, false);
        }
        ((TextView) row.findViewById(textId)).setText(stringIds[position]);
        return row;
    }
}
