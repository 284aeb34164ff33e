/*
 * Robolectric tests for the screen that lists launchable apps and hides the checked ones. Each
 * test installs stub apps, builds the screen and finds rows by package. It then presses commit and
 * confirms, and reads the results back from ApplicationHider, the device's disabled components and
 * toasts. The shell is exited after each test.
 */
package com.mm.security.androidhider1;

import static com.mm.security.androidhider1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.security.androidhider1.core.ApplicationHider;
import com.mm.security.androidhider1.domain.HideActivityDomain;
import com.mm.security.androidhider1.ui.ApplicationListViewAdapter;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {

    @After
    public void closeShell() {
        ShellExecutor.exit();
    }

    /**
     * Searches the adapter's ResolveInfo items linearly by package name; -1 means the package is
     * not listed.
     */
    private static int positionOf(ListView list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Presses commit, accepts its confirmation dialog, then drains the main looper so that posted
     * work runs.
     */
    private static void commit(HideApplicationActivity tab) {
        tab.findViewById(R.id.commitButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCheckedAppsAreHidden() throws Exception {
        TestSupport.openRootShell();
        TestSupport.installApp("org.example.alpha.Main", "Alpha");
        TestSupport.installApp("org.example.beta.Main", "Beta");
        TestSupport.installApp("org.example.gamma.Main", "Gamma");
        // The main program's own launcher activity is installed as well, so the test can check
        // that the list leaves it out.
        TestSupport.installApp("com.droid.g.applock.MainInterface", "Main program");
        HideApplicationActivity tab = Robolectric.buildActivity(HideApplicationActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.applicationListView);
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(((ResolveInfo) list.getItemAtPosition(i)).activityInfo.name);
        }
        assertTrue(listed.containsAll(Arrays.asList("org.example.alpha.Main", "org.example.beta.Main", "org.example.gamma.Main")));
        assertFalse(listed.contains("com.droid.g.applock.MainInterface"));

        // Using the adapter position as a child index works only while position 0 is the first
        // visible row.
        View alpha = list.getChildAt(positionOf(list, "org.example.alpha"));
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.applicationName)).getText().toString());
        assertNotNull(((ImageView) alpha.findViewById(R.id.applicationIcon)).getDrawable());

        // Each row click toggles that row's check; the adapter's check list is indexed by list
        // position.
        shadowOf(list).performItemClick(positionOf(list, "org.example.alpha"));
        shadowOf(list).performItemClick(positionOf(list, "org.example.gamma"));
        ApplicationListViewAdapter adapter = (ApplicationListViewAdapter) list.getAdapter();
        assertTrue(adapter.getChecks().get(positionOf(list, "org.example.gamma")));
        commit(tab);
        // Hiding finishes asynchronously, so the success toast is awaited before the stored rows
        // are read.
        TestSupport.waitUntil(() -> text(R.string.hide_operation_success).equals(ShadowToast.getTextOfLatestToast()));

        // Rows come back in list order, Alpha then Gamma, and Gamma is stored with status 1, the
        // closed state.
        List<HideActivityDomain> hidden = new ApplicationHider(tab).loadAllHidedApp();
        assertEquals(2, hidden.size());
        assertEquals("Alpha", hidden.get(0).getLabel());
        assertEquals("org.example.gamma.Main", hidden.get(1).getClassName());
        assertEquals(1, hidden.get(1).getStatus());
        assertTrue(TestSupport.disabledOnDevice().containsAll(Arrays.asList(
                "org.example.alpha/org.example.alpha.Main", "org.example.gamma/org.example.gamma.Main")));
        // The unchecked Beta stays enabled; after the commit all checks are cleared and the main
        // program is still not listed.
        assertFalse(TestSupport.disabledOnDevice().contains("org.example.beta/org.example.beta.Main"));
        assertFalse(((ApplicationListViewAdapter) list.getAdapter()).getChecks().contains(true));
        assertEquals(-1, positionOf(list, "com.droid.g.applock"));
    }

    @Test
    public void nothingIsHiddenWithoutRootOrWithNothingChecked() throws Exception {
        TestSupport.installApp("org.example.delta.Main", "Delta");
        HideApplicationActivity tab = Robolectric.buildActivity(HideApplicationActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.applicationListView);
        shadowOf(list).performItemClick(positionOf(list, "org.example.delta"));
        // Without root the commit is refused with a toast, and no row is stored.
        commit(tab);
        assertEquals(text(R.string.no_root_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(new ApplicationHider(tab).loadAllHidedApp().isEmpty());

        TestSupport.openRootShell();
        // The second click unchecks Delta again, so with root available the commit now fails for
        // having nothing checked, and Delta stays enabled.
        shadowOf(list).performItemClick(positionOf(list, "org.example.delta"));
        commit(tab);
        assertEquals(text(R.string.operation_failure_null_select), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.disabledOnDevice().contains("org.example.delta/org.example.delta.Main"));
    }

    @Test
    public void moreOpensTheMainProgramsMarketPage() {
        HideApplicationActivity tab = Robolectric.buildActivity(HideApplicationActivity.class).setup().get();
        // The more button starts a view intent for the main program's market page.
        tab.findViewById(R.id.btn_more).performClick();
        Intent market = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.droid.g.applock", market.getDataString());

        // With checkActivities on, an intent that nothing resolves cannot be started, so the
        // second tap ends in the market-not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tab.findViewById(R.id.btn_more).performClick();
        assertEquals(text(R.string.android_market_not_find), ShadowToast.getTextOfLatestToast());
    }
}
