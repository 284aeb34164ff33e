/*
 * A PopupWindow whose content is a vertical column of text rows built by Builder, one per
 * PopupMenuDomain, sized by the builder's width and height. Each row carries the domain's id,
 * title, left icon and click listener. close hides the popup again.
 */
package com.velviria.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu: one row a PopupMenuDomain, its icon beside its title; a row's click runs its
 * listener.
 */
public class PopupMenu extends PopupWindow {

    /**
     * Private, so instances come only from Builder.create.
     */
    private PopupMenu(View contentView, int width, int height) {
        super(contentView, width, height);
        // Gives a dark grey background behind the white row text.
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
    }

    /**
     * Does nothing where the popup is not showing.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    public static class PopupMenuDomain {

        /**
         * Becomes the row view's id, so one shared listener can tell rows apart by view id.
         */
        private int id;

        /**
         * Drawn to the left of the title; 0 means no icon.
         */
        private int iconRes;

        private String title;

        private View.OnClickListener onClickListener;

        public PopupMenuDomain(int id, int iconRes, String title, View.OnClickListener onClickListener) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
            this.onClickListener = onClickListener;
        }
    }

    public static class Builder {

        private Context context;

        private int width;

        private int height;

        /** Where the anchor stands in the window; the caller shows the popup beside it. */
        private int[] locationInWindow;

        /**
         * Empty by default, so create without domains gives an empty column.
         */
        private PopupMenuDomain[] popupMenuDomains = new PopupMenuDomain[0];

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The setters return the builder so calls can be chained.
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setLocationInWindow(int[] locationInWindow) {
            this.locationInWindow = locationInWindow;
            return this;
        }

        public Builder setPopupMenuDomains(PopupMenuDomain[] popupMenuDomains) {
            this.popupMenuDomains = popupMenuDomains;
            return this;
        }

        /**
         * Builds the rows in the array's order.
         */
        public PopupMenu create() {
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            for (PopupMenuDomain domain : popupMenuDomains) {
                TextView row = new TextView(context);
                row.setId(domain.id);
                row.setText(domain.title);
                row.setTextColor(Color.WHITE);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablesWithIntrinsicBounds(domain.iconRes, 0, 0, 0);
                row.setOnClickListener(domain.onClickListener);
                // Height 0 with weight 1 makes the rows share the popup's height equally. A popup
                // 300 high with three domains gives each row 100.
                rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Width and height stay 0 unless they were set.
            return new PopupMenu(rows, width, height);
        }
    }
}
