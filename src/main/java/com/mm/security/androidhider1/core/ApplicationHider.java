/*
 * Hides and reveals launcher activities by running `pm enable` or `pm disable` through the shared
 * root shell, and mirrors each hidden activity as a row of hided_activity. hideApp adds a row,
 * openApp and closeApp change an existing row's status, restoreApp removes the row, and
 * loadAllHidedApp reads the rows back as HideActivityDomain objects. In each action the shell
 * command runs first, and the table is touched only when the command succeeded. The root shell
 * must already be open, because ShellExecutor.execute returns false otherwise.
 */
package com.mm.security.androidhider1.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.security.androidhider1.ApplicationHiderDBHelper;
import com.mm.security.androidhider1.domain.HideActivityDomain;
import com.mm.security.androidhider1.utils.Constant;
import com.velviria.common.shell.ShellExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides activities by disabling them through the root shell (`pm disable`) and keeps them in
 * table hided_activity. Each action says whether both the shell command and the table change
 * succeeded.
 */
public class ApplicationHider {

    private ApplicationHiderDBHelper dbHelper;

    private Context context;

    public ApplicationHider(Context context) {
        this.context = context;
        // Each hider has its own helper; the database name and schema version come from Constant.
        this.dbHelper = new ApplicationHiderDBHelper(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
    }

    public boolean hideApp(ResolveInfo resolveInfo) {
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        // A false here also covers a shell that was never opened, and in that case no row is
        // written.
        if (!setComponentEnabled(packageName, className, false)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(Constant.HIDED_ACTIVITY_COLUMN_PACKAGENAME, packageName);
        values.put(Constant.HIDED_ACTIVITY_COLUMN_CLASSNAME, className);
        // The label is resolved now through the PackageManager and stored as text, so the list can
        // show it without asking the package again.
        values.put(Constant.HIDED_ACTIVITY_COLUMN_LABEL, resolveInfo.loadLabel(context.getPackageManager()).toString());
        values.put(Constant.HIDED_ACTIVITY_COLUMN_ICONSOURCE, resolveInfo.getIconResource());
        values.put(Constant.HIDED_ACTIVITY_COLUMN_STATUS, Constant.STATUS_DISABLE);
        // insert returns the new row id, or -1 on failure; only -1 gives false.
        return dbHelper.getWritableDatabase().insert(Constant.TABLE_NAME_HIDED_ACTIVITY, null, values) != -1;
    }

    public List<HideActivityDomain> loadAllHidedApp() {
        List<HideActivityDomain> result = new ArrayList<HideActivityDomain>();
        // Rows come back ordered by the id column, which SQLite sorts ascending by default. An
        // empty table gives an empty list.
        Cursor cursor = dbHelper.getReadableDatabase().query(Constant.TABLE_NAME_HIDED_ACTIVITY, null, null, null, null, null, Constant.ID_COLUMN);
        try {
            while (cursor.moveToNext()) {
                HideActivityDomain domain = new HideActivityDomain();
                // getColumnIndexOrThrow throws IllegalArgumentException where a column is missing,
                // rather than returning -1.
                domain.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.ID_COLUMN)));
                domain.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow(Constant.HIDED_ACTIVITY_COLUMN_PACKAGENAME)));
                domain.setClassName(cursor.getString(cursor.getColumnIndexOrThrow(Constant.HIDED_ACTIVITY_COLUMN_CLASSNAME)));
                domain.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(Constant.HIDED_ACTIVITY_COLUMN_LABEL)));
                domain.setIconResource(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.HIDED_ACTIVITY_COLUMN_ICONSOURCE)));
                domain.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.HIDED_ACTIVITY_COLUMN_STATUS)));
                result.add(domain);
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
        return result;
    }

    /** Enables the activity and stores the domain's status. */
    public boolean openApp(HideActivityDomain domain) {
        // storeStatus writes whatever status the domain already carries, so the caller sets it
        // first. The && skips the database write where the shell command failed.
        return setComponentEnabled(domain.getPackageName(), domain.getClassName(), true) && storeStatus(domain);
    }

    /** Disables the activity and stores the domain's status. */
    public boolean closeApp(HideActivityDomain domain) {
        return setComponentEnabled(domain.getPackageName(), domain.getClassName(), false) && storeStatus(domain);
    }

    /** Enables the activity for good and forgets it. */
    public boolean restoreApp(HideActivityDomain domain) {
        if (!setComponentEnabled(domain.getPackageName(), domain.getClassName(), true)) {
            return false;
        }
        // True only where exactly one row had the domain's id.
        return dbHelper.getWritableDatabase().delete(Constant.TABLE_NAME_HIDED_ACTIVITY,
                Constant.ID_COLUMN + "=?", new String[] { String.valueOf(domain.getId()) }) == 1;
    }

    /** Closes every opened activity again. */
    public boolean closeAllOpeningApp() {
        boolean success = true;
        for (HideActivityDomain domain : loadAllHidedApp()) {
            if (domain.getStatus() == Constant.STATUS_ENABLE) {
                // Set first because closeApp stores the domain's own status.
                domain.setStatus(Constant.STATUS_DISABLE);
                // closeApp is evaluated before success, so one failure does not skip the remaining
                // activities. With rows A and B enabled and A failing, B is still closed and the
                // result is false.
                success = closeApp(domain) && success;
            }
        }
        return success;
    }

    private boolean storeStatus(HideActivityDomain domain) {
        ContentValues values = new ContentValues();
        values.put(Constant.HIDED_ACTIVITY_COLUMN_STATUS, domain.getStatus());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // update returns the number of changed rows. Anything but one row, such as an id no longer
        // in the table, counts as failure.
        return db.update(Constant.TABLE_NAME_HIDED_ACTIVITY, values,
                Constant.ID_COLUMN + "=?", new String[] { String.valueOf(domain.getId()) }) == 1;
    }

    private boolean setComponentEnabled(String packageName, String className, boolean enabled) {
        // For example, package com.example and class com.example.Main with enabled false give "pm
        // disable com.example/com.example.Main".
        return ShellExecutor.getInstance().execute("pm " + (enabled ? "enable " : "disable ") + packageName + "/" + className);
    }
}
