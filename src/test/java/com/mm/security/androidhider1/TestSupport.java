package com.mm.security.androidhider1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velviria.common.shell.ShellExecutor;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the tests share: waiting for background work, strings, the root shell. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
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
