package com.velviria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUtils {

    /**
     * The activities that answer MAIN/LAUNCHER, in a list the caller may change.
     */
    public static List<ResolveInfo> getLaunchableApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return new ArrayList<ResolveInfo>(context.getPackageManager().queryIntentActivities(intent, 0));
    }

    /**
     * Starts the activity as a launcher would; throws where it cannot be started.
     */
    public static void openApplicationLauncher(Context context, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
