/*
 * Base grid adapter that inflates items from a layout id. It shows or hides a flag view in each
 * item according to a list of booleans parallel to the items. MutiCheckableGridView calls toggle
 * on a click and clears the list when leaving multi-check mode.
 */
package com.velviria.common.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A grid's items, each with a check-flag view that shows where the item is checked.
 */
public abstract class MutiCheckableGridViewAdapter<T> extends BaseAdapter {

    protected List<T> list;

    private List<Boolean> checks;

    /**
     * Must be set before the grid first asks for a view, since getView inflates it.
     */
    private int layoutItemId;

    /**
     * Must name a view inside that layout, because showCheckFlag looks it up in every item.
     */
    private int checkFlagId;

    public MutiCheckableGridViewAdapter(List<T> list) {
        // Copied into an ArrayList so that toggle and Collections.fill can change it.
        this(list, new ArrayList<Boolean>(Collections.nCopies(list.size(), Boolean.FALSE)));
    }

    public MutiCheckableGridViewAdapter(List<T> list, List<Boolean> checks) {
        this.list = list;
        this.checks = checks;
    }

    public void setLayoutItemId(int layoutItemId) {
        this.layoutItemId = layoutItemId;
    }

    public void setCheckFlagId(int checkFlagId) {
        this.checkFlagId = checkFlagId;
    }

    public List<Boolean> getChecks() {
        return checks;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(parent.getContext()).inflate(layoutItemId, parent, false);
        }
        showCheckFlag(item, checks.get(position));
        // The grid shows the view the subclass returns, which is normally the same item.
        return getItemContent(position, item, parent);
    }

    /**
     * Flips the item's check and shows or hides its check flag.
     */
    public void toggle(int position, View item) {
        boolean checked = !checks.get(position);
        checks.set(position, checked);
        // Updates the clicked view at once, without a full notifyDataSetChanged.
        showCheckFlag(item, checked);
    }

    private void showCheckFlag(View item, boolean checked) {
        // INVISIBLE keeps the flag's space, so the item does not shift when it is checked.
        item.findViewById(checkFlagId).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract View getItemContent(int position, View itemContent, ViewGroup parent);
}
