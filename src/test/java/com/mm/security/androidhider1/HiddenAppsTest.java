/*
 * Robolectric tests for the grid of hidden applications and for ApplicationHider. Before each test
 * a root shell is opened and three installed apps are hidden; after each test the shell is exited,
 * so the next test starts without it. The tests drive the grid through item clicks and the action
 * dialogs those clicks open. They then check the hider's rows, the components disabled on the
 * device, toasts and icon alpha.
 */
package com.mm.security.androidhider1;

import static com.mm.security.androidhider1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.security.androidhider1.core.ApplicationHider;
import com.mm.security.androidhider1.domain.HideActivityDomain;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    private ApplicationHider hider;

    /**
     * Hides Alpha, Beta and Gamma in that order; the tests rely on loadAllHidedApp and the grid
     * returning them at indices 0, 1 and 2. Alpha gives the class org.example.hiddenalpha.Main,
     * whose component is written as package/class.
     */
    @Before
    public void hideThreeApps() throws Exception {
        TestSupport.openRootShell();
        hider = new ApplicationHider(RuntimeEnvironment.getApplication());
        for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
            hider.hideApp(TestSupport.installApp("org.example.hidden" + name.toLowerCase() + ".Main", name));
        }
    }

    @After
    public void closeShell() {
        // Exits the static shell, so tests that need root must open it themselves.
        ShellExecutor.exit();
    }

    /**
     * getChildAt takes a visible-child index, so the adapter position is offset by the first
     * visible position; for example, position 12 with first visible 9 uses child 3. The position
     * also serves as the item id.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    /** Taps the item, then picks a row of its actions dialog. */
    private static void act(GridView grid, int position, int row) {
        tap(grid, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        // Idles the main looper so that work posted by the row's click runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent alert dialog, then drains the main looper.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHiddenAppOpensClosesAndIsRestored() throws Exception {
        HidedApplicationActivity tab = Robolectric.buildActivity(HidedApplicationActivity.class).setup().get();
        GridView grid = tab.findViewById(R.id.applicationGridView);
        assertEquals(3, grid.getCount());
        assertEquals("Alpha", ((TextView) grid.getChildAt(0).findViewById(R.id.applicationName)).getText().toString());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.applicationIcon);
        assertEquals(255, icon.getDrawable().getAlpha());
        String alpha = "org.example.hiddenalpha/org.example.hiddenalpha.Main";

        // The first open shows the first-run message; after confirming it, Alpha is still
        // disabled, so nothing was opened yet.
        act(grid, 0, 0);
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.first_run_message), shadowOf(firstRun).getMessage().toString());
        confirm();
        assertTrue(TestSupport.disabledOnDevice().contains(alpha));

        // The second open enables the component and starts the activity. The toast is awaited
        // because that work completes asynchronously; afterwards the status is 0 and the icon
        // alpha is 50, within a tolerance of 1.
        act(grid, 0, 0);
        TestSupport.waitUntil(() -> text(R.string.start_activity_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestSupport.disabledOnDevice().contains(alpha));
        assertEquals(0, hider.loadAllHidedApp().get(0).getStatus());
        assertEquals(50, icon.getDrawable().getAlpha(), 1);
        assertEquals("org.example.hiddenalpha.Main",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // For an opened app the dialog's first row is the close action, so the same call now
        // closes it: the component is disabled again and the status returns to 1.
        tap(grid, 0);
        assertEquals(R.string.selection_close_app, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getItem(0));
        act(grid, 0, 0);
        assertTrue(TestSupport.disabledOnDevice().contains(alpha));
        assertEquals(1, hider.loadAllHidedApp().get(0).getStatus());

        // Row 1 restores the app: its component is enabled, its row leaves the hider, and the grid
        // drops to two cells with Beta first.
        act(grid, 0, 1);
        assertEquals(text(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.disabledOnDevice().contains(alpha));
        assertEquals(2, grid.getCount());
        assertEquals("Beta", hider.loadAllHidedApp().get(0).getLabel());
    }

    @Test
    public void multiCheckModeRestoresTheCheckedClosedApps() throws Exception {
        // Beta is opened through the hider before the screen is built, so it appears opened
        // between the closed Alpha and Gamma.
        HideActivityDomain beta = hider.loadAllHidedApp().get(1);
        beta.setStatus(0);
        assertTrue(hider.openApp(beta));
        HidedApplicationActivity tab = Robolectric.buildActivity(HidedApplicationActivity.class).setup().get();
        GridView grid = tab.findViewById(R.id.applicationGridView);
        // Multi-check mode enables the commit button, and taps now toggle check flags.
        tab.findViewById(R.id.modeButton).performClick();
        assertTrue(tab.findViewById(R.id.selectCommit).isEnabled());
        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 2);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.checkFlag).getVisibility());
        // Beta's flag stays invisible although it was tapped, so an opened app cannot be checked.
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.checkFlag).getVisibility());

        // Committing restores only the checked Alpha and Gamma, which leaves Beta as the only
        // hider row and the only grid cell.
        tab.findViewById(R.id.selectCommit).performClick();
        confirm();
        TestSupport.waitUntil(() -> text(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
        List<HideActivityDomain> left = hider.loadAllHidedApp();
        assertEquals(1, left.size());
        assertEquals("Beta", left.get(0).getLabel());
        assertEquals(1, grid.getCount());

        // A second commit has nothing checked and reports the null-select failure; once the shell
        // has exited, the same commit reports missing root instead.
        tab.findViewById(R.id.selectCommit).performClick();
        confirm();
        assertEquals(text(R.string.operation_failure_null_select), ShadowToast.getTextOfLatestToast());
        ShellExecutor.exit();
        tab.findViewById(R.id.selectCommit).performClick();
        confirm();
        assertEquals(text(R.string.no_root_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAScrolledGridOpenAndCloseReachTheTappedIcon() throws Exception {
        // Sixty more apps make the grid scroll. The first-run flag is cleared in the "settings"
        // preferences, so opening skips the first-run dialog.
        for (int i = 0; i < 60; i++) {
            hider.hideApp(TestSupport.installApp("org.example.many" + i + ".Main", "Many " + i));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("first_run", false).commit();
        HidedApplicationActivity tab = Robolectric.buildActivity(HidedApplicationActivity.class).setup().get();
        GridView grid = tab.findViewById(R.id.applicationGridView);
        // Jumping to position 60 and idling lays out a later window, so the first visible position
        // is above 0 and the tap at first + 1 exercises the offset in tap.
        grid.setSelection(60);
        shadowOf(Looper.getMainLooper()).idle();
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        act(grid, first + 1, 0);
        // Child 1 is the cell at first + 1, so its icon must reflect the open (alpha 50) and then
        // the close (alpha 255).
        ImageView icon = grid.getChildAt(1).findViewById(R.id.applicationIcon);
        assertEquals(50, icon.getDrawable().getAlpha(), 1);
        TestSupport.waitUntil(() -> text(R.string.start_activity_success).equals(ShadowToast.getTextOfLatestToast()));
        act(grid, first + 1, 0);
        assertEquals(255, icon.getDrawable().getAlpha());
    }

    @Test
    public void anAppWhoseIconIsGoneStillShows() {
        ResolveInfo info = TestSupport.installApp("org.example.noicon.Main", "No icon");
        // The icon value is replaced before hiding; the fourth cell, after the three from setup,
        // must still get some drawable.
        info.activityInfo.icon = 0x7f020002;
        hider.hideApp(info);
        GridView grid = Robolectric.buildActivity(HidedApplicationActivity.class).setup().get().findViewById(R.id.applicationGridView);
        assertNotNull(((ImageView) grid.getChildAt(3).findViewById(R.id.applicationIcon)).getDrawable());
    }

    @Test
    public void withoutTheShellNoRowChanges() {
        // Without the shell, both restore and hide return false and the hider keeps its three
        // rows, so neither call changes the stored rows.
        ShellExecutor.exit();
        assertFalse(hider.restoreApp(hider.loadAllHidedApp().get(0)));
        assertFalse(hider.hideApp(TestSupport.installApp("org.example.other.Main", "Other")));
        assertEquals(3, hider.loadAllHidedApp().size());
    }

    @Test
    public void exitAndCloseAllClosesTheOpenedApps() throws Exception {
        // Gamma is opened so that the exit path has an opened app to close.
        HideActivityDomain gamma = hider.loadAllHidedApp().get(2);
        gamma.setStatus(0);
        assertTrue(hider.openApp(gamma));
        AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class).setup().get();
        // Exiting through the title back button and confirming finishes the main screen, sets
        // Gamma's status back to 1, disables its component and closes the shell.
        main.findViewById(R.id.titleBackBtn).performClick();
        confirm();
        assertTrue(main.isFinishing());
        assertEquals(1, hider.loadAllHidedApp().get(2).getStatus());
        assertTrue(TestSupport.disabledOnDevice().contains("org.example.hiddengamma/org.example.hiddengamma.Main"));
        assertFalse(ShellExecutor.getInstance().isOpened());
    }
}
