/*
 * A grid that switches between single-check and multi-check mode. In multi-check mode an item
 * click toggles a check kept by its MutiCheckableGridViewAdapter and is then passed to the
 * listener's multi-check hook; otherwise it goes to the single-check hook. Leaving multi-check
 * mode clears every check.
 */
package com.velviria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;

import java.util.Collections;

/**
 * A grid with a single-check and a multi-check mode; in multi-check mode an item click toggles
 * that item's check in the adapter.
 */
public class MutiCheckableGridView extends GridView {

    private boolean mutiCheckMode = false;

    public MutiCheckableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the flag; nothing is redrawn.
     */
    public void openMutiCheckMode() {
        mutiCheckMode = true;
    }

    /**
     * Back to single-check mode; every check is cleared.
     */
    public void closeMutiCheckMode() {
        mutiCheckMode = false;
        // The adapter must be a MutiCheckableGridViewAdapter, or the cast throws. With no adapter,
        // only the mode changes.
        MutiCheckableGridViewAdapter<?> adapter = (MutiCheckableGridViewAdapter<?>) getAdapter();
        if (adapter != null) {
            Collections.fill(adapter.getChecks(), Boolean.FALSE);
            // Redraws so every check flag is hidden again.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner rather than static, so clicks read this grid's mode and adapter. Create it with
     * grid.new MutiCheckableOnItemClickListener().
     */
    public abstract class MutiCheckableOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mutiCheckMode) {
                ((MutiCheckableGridViewAdapter<?>) getAdapter()).toggle(position, view);
                onMutiCheckModeItemClick(parent, view, position, id);
            } else {
                onSingleCheckModeItemClick(parent, view, position, id);
            }
        }

        public abstract void onSingleCheckModeItemClick(AdapterView<?> parent, View view, int position, long id);

        public abstract void onMutiCheckModeItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
