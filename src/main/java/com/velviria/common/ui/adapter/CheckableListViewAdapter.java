/*
 * Base adapter that wraps each item in a row holding an IndexCheckBox and a content area the
 * subclass fills. The check state lives in a list of flags parallel to the items rather than in
 * the views, so recycled rows show the right state. The box's listener writes user changes back
 * into that list at the index the box was bound to.
 */
package com.velviria.common.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.mm.security.androidhider1.R;
import com.velviria.common.ui.IndexCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list whose rows (layout checkable_listview_item) carry a check box beside their content; the
 * boxes keep one flag per position in getChecks().
 */
public abstract class CheckableListViewAdapter<T> extends BaseAdapter {

    protected List<T> list;

    /**
     * Must have one entry per item, because getView reads checks.get(position).
     */
    private List<Boolean> checks;

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The index set in getView tells which flag a click belongs to, even in a recycled
            // row.
            checks.set(((IndexCheckBox) buttonView).getIndex(), isChecked);
        }
    };

    public CheckableListViewAdapter(List<T> list) {
        // Copied into an ArrayList because nCopies alone is read-only, and set on it would throw.
        this(list, new ArrayList<Boolean>(Collections.nCopies(list.size(), Boolean.FALSE)));
    }

    public CheckableListViewAdapter(List<T> list, List<Boolean> checks) {
        this.list = list;
        this.checks = checks;
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<Boolean> getChecks() {
        return checks;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkable_listview_item, parent, false);
        }
        IndexCheckBox checkBox = (IndexCheckBox) row.findViewById(R.id.itemCheckBox);
        // Detached while rebinding, so restoring the stored state does not fire the listener and
        // write into checks.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setIndex(position);
        checkBox.setChecked(checks.get(position));
        checkBox.setOnCheckedChangeListener(checkListener);
        // The returned view is not used; the subclass fills R.id.itemContent in place.
        getItemContent(position, row.findViewById(R.id.itemContent), parent);
        return row;
    }

    public abstract View getItemContent(int position, View view, ViewGroup parent);
}
