/*
 * Robolectric tests for the main screen: its three tabs and swipe navigation, the root check after
 * the password, the menu popup, the Setting screen's password change, and the exit dialog in its
 * different launch modes. The shell is exited after each test, and the static su command is
 * restored, because one test points it elsewhere.
 */
package com.mm.security.androidhider1;

import static com.mm.security.androidhider1.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.velviria.common.component.BaseContextValues;
import com.velviria.common.component.Password;
import com.velviria.common.component.Setting;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void closeShell() {
        ShellExecutor.exit();
        // The su command field is static, so without this reset the bad path would carry into
        // later tests.
        ReflectionHelpers.setStaticField(ShellExecutor.class, "suCommand", "su");
    }

    /** The main screen as it starts right after the password was accepted. */
    private static AppHiderActivity afterPassword() {
        ((BaseContextValues) RuntimeEnvironment.getApplication()).setOnStartFrom(1);
        // onStartFrom is set to 1 before the screen is built, so creation sees a return from the
        // password screen and starts the root check.
        return Robolectric.buildActivity(AppHiderActivity.class).setup().get();
    }

    /**
     * Presses a button of the latest alert dialog, drains the main looper, and returns that dialog
     * for further checks.
     */
    private static AlertDialog clickDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void threeTabsOpenTheirScreensAndShowingOneOrSwipingReachesIt() {
        AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        int[] titles = { R.string.hide_application, R.string.appList, R.string.Safety_Certification };
        Class<?>[] screens = { HidedApplicationActivity.class, HideApplicationActivity.class, LockMarketActivity.class };
        for (int i = 0; i < 3; i++) {
            // Tabs are tagged "0" to "2"; each spec's label and content intent are matched against
            // its title and screen.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(String.valueOf(i)));
            assertEquals(text(titles[i]), spec.getIndicatorLabel());
            assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
        }

        Intent hiddenIntent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabHost).getSpecByTag("0"))).getContentAsIntent();
        HidedApplicationActivity hidden = Robolectric.buildActivity(HidedApplicationActivity.class, hiddenIntent).setup().get();
        // With the hidden-apps screen as the current activity, selecting tab 0 gives its grid a
        // new adapter, so selecting the tab reloads the list.
        shadowOf(main).setCurrentActivity(hidden);
        GridView grid = hidden.findViewById(R.id.applicationGridView);
        Object before = grid.getAdapter();
        tabHost.setCurrentTab(0);
        assertNotSame(before, grid.getAdapter());

        shadowOf(hidden).setParent(main);
        long down = SystemClock.uptimeMillis();
        // With main as the parent, a leftward drag from x 400 to x 100 over 40 ms moves from tab 0
        // to tab 1.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, tabHost.getCurrentTab());
    }

    @Test
    public void theRootShellIsCheckedAfterThePassword() throws Exception {
        afterPassword();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        TestSupport.waitUntil(() -> !waiting.isShowing());
        // The progress dialog closes without another dialog replacing it, and the shell ends in
        // root mode.
        assertSame(waiting, ShadowDialog.getLatestDialog());
        assertTrue(ShellExecutor.getInstance().isRootMode());

        ShellExecutor.exit();
        // Pointing su at a missing path makes the check fail, so the progress dialog gives way to
        // an alert with the su-not-available message.
        ReflectionHelpers.setStaticField(ShellExecutor.class, "suCommand", "/nonexistent/su");
        afterPassword();
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(text(R.string.failure_su_process_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMenuOpensTheSettingScreenAndTheFeedbackMail() {
        AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class).setup().get();
        // Consumes the Password intent started during creation, so the next started activity read
        // is the one the menu starts.
        shadowOf(main).getNextStartedActivity();
        // The menu button toggles the popup: the first press shows it, the second hides it.
        main.findViewById(R.id.menuBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        main.findViewById(R.id.menuBtn).performClick();
        assertFalse(popup.isShowing());

        main.findViewById(R.id.menuBtn).performClick();
        TextView setting = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(text(R.string.setting), setting.getText().toString());
        // The first popup row closes the popup, opens the Setting screen and stores 2 in
        // onStartFrom.
        setting.performClick();
        assertFalse(popup.isShowing());
        assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ((BaseContextValues) main.getApplication()).getOnStartFrom());

        main.findViewById(R.id.menuBtn).performClick();
        TextView feedback = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        assertEquals(text(R.string.feedback), feedback.getText().toString());
        // The second row sends feedback through a chooser that wraps a send intent with a fixed
        // recipient, subject and body.
        feedback.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(text(R.string.subject_feedback_bug), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.string.body_feedback), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSettingScreenChangesThePasswordThatUnlocks() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Each row holds old, new and repeated password plus the expected toast; the rows run in
        // order, so each refusal comes first and the last row succeeds with the old password 1234.
        String[][] attempts = {
            { "", "5678", "5678", text(R.string.setting_oldpassword_empty) },
            { "1111", "5678", "5678", text(R.string.setting_oldpassword_Not) },
            { "1234", "", "5678", text(R.string.setting_newpassword_empty) },
            { "1234", "5678", "", text(R.string.setting_secondpassword_empty) },
            { "1234", "5678", "5679", text(R.string.setting_not_match) },
            { "1234", "5678", "5678", text(R.string.setting_password_success) },
        };
        for (String[] attempt : attempts) {
            ((EditText) setting.findViewById(R.id.edt_old_password)).setText(attempt[0]);
            ((EditText) setting.findViewById(R.id.edt_new_password)).setText(attempt[1]);
            ((EditText) setting.findViewById(R.id.edt_re_password)).setText(attempt[2]);
            // The exit button submits the form.
            setting.findViewById(R.id.exit).performClick();
            assertEquals(attempt[3], ShadowToast.getTextOfLatestToast());
        }
        // Only the successful change is followed by this check, and the setting screen is
        // finishing.
        assertTrue(setting.isFinishing());

        // Setting the field text alone makes Password check it: 1234 no longer unlocks, 5678 does.
        Password password = Robolectric.buildActivity(Password.class).setup().get();
        ((EditText) password.findViewById(R.id.userpass)).setText("1234");
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.userpass)).setText("5678");
        assertTrue(password.isFinishing());
    }

    @Test
    public void backShowsTheExitDialogWhoseExitsFinish() {
        AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class).setup().get();
        main.findViewById(R.id.menuBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first back press only dismisses the open popup, returns true and shows no exit
        // dialog.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(popup.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second back press shows the exit dialog; in this launch its positive button is
        // disabled, and the neutral button finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.exit_message), shadowOf(exit).getMessage().toString());
        assertFalse(exit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutMainOpenSetThePasswordIsAskedAndExitFinishes() {
        // With MainOpen false the password is still asked for, and the neutral exit finishes the
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppHiderActivity.class).putExtra("MainOpen", false);
        AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class, intent).setup().get();
        assertEquals(Password.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.titleBackBtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
    }

    @Test
    public void openedByTheMainProgramBothExitsGoBackToIt() throws Exception {
        // With MainOpen true, both the positive and the neutral exit start the main program's
        // MainInterface with start_from_inner set, and finish the screen.
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppHiderActivity.class).putExtra("MainOpen", true);
            AppHiderActivity main = Robolectric.buildActivity(AppHiderActivity.class, intent).setup().get();
            // Waits until the shell reports it is opened before exiting.
            TestSupport.waitUntil(() -> ShellExecutor.getInstance().isOpened());
            main.findViewById(R.id.titleBackBtn).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(which).isEnabled());
            clickDialogButton(which);
            Intent back = shadowOf(main).getNextStartedActivity();
            assertEquals("com.mm.security.androidhider1.MainInterface", back.getComponent().getClassName());
            assertTrue(back.getBooleanExtra("start_from_inner", false));
            assertTrue(main.isFinishing());
        }
    }
}
