package com.velviria.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public class UserInterfaceUtils {

    /**
     * An alert with a positive button and, unless negative is -1, a negative one; both report to
     * the listener.
     */
    public static AlertDialog getSimplyAlertDialog(Context context, int title, int message,
            int positive, int negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, listener);
        if (negative != -1) {
            builder.setNegativeButton(negative, listener);
        }
        return builder.create();
    }

    /**
     * A dialog whose rows are the adapter's; a row's click gives its index as `which`.
     */
    public static AlertDialog getSimpleSelectionDialog(Context context, int title, int icon,
            ListAdapter adapter, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        builder.setAdapter(adapter, listener);
        return builder.create();
    }
}
