/*
 * Shared helpers for Robolectric tests. waitUntil pumps the main looper while polling a condition,
 * so results that background work posts to the main thread get delivered. installApp registers a
 * fake launchable app with the shadow package manager. disabledOnDevice reads disabled components
 * from a file named by PM_DISABLED, and openRootShell fails the test unless the shared shell
 * opens.
 */
package com.mm.security.androidhider1;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.velviria.common.shell.ShellExecutor;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: waiting for background work, strings, the root shell. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass drains the main looper's queued tasks, so callbacks posted there run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Puts a launchable app on the device, with its label and icon. */
    static ResolveInfo installApp(String className, String label) {
        // The package is everything before the last dot: "com.example.app.Main" gives
        // "com.example.app". A name with no dot throws, since lastIndexOf returns -1.
        String packageName = className.substring(0, className.lastIndexOf('.'));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.icon = 0x7f020001;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info.activityInfo.applicationInfo;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(packageInfo);
        // Registered under MAIN plus LAUNCHER, so a query for launchable activities returns this
        // entry.
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // The component icon and the resource icon resolve to different colours, so a test can
        // tell which lookup produced a drawable.
        shadowOf(packageManager).addActivityIcon(new ComponentName(packageName, info.activityInfo.name), new ColorDrawable(0xff336699));
        shadowOf(packageManager).addDrawableResolution(packageName, info.activityInfo.icon, new ColorDrawable(0xff993366));
        return info;
    }

    /** The components that stubs/pm holds disabled. */
    static List<String> disabledOnDevice() throws Exception {
        File state = new File(System.getenv("PM_DISABLED"));
        // A missing file means nothing is disabled. Otherwise each line is one component.
        return state.exists() ? Files.readAllLines(state.toPath()) : Collections.<String>emptyList();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the su shell (stubs/su, root where the tests run as root). */
    static void openRootShell() throws Exception {
        if (!ShellExecutor.getInstance().open()) {
            throw new AssertionError("stubs/su did not answer as root");
        }
    }
}
