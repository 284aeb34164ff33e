package com.velviria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that knows the index of the row it stands in.
 */
public class IndexCheckBox extends CheckBox {

    private int index;

    public IndexCheckBox(Context context) {
        super(context);
    }

    public IndexCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
