/*
 * Robolectric tests for the password gate in front of the main screen. Launching the main screen
 * asks for Password; entering four correct digits finishes it and records that the next start
 * comes from it. Restarting the main screen then checks root behind a progress dialog. A second
 * test covers a wrong entry and the clear key.
 */
package com.mm.security.androidhider1;

import static com.mm.security.androidhider1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.velviria.common.component.BaseContextValues;
import com.velviria.common.component.Password;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @After
    public void closeShell() {
        ShellExecutor.exit();
    }

    @Test
    public void theMainScreenOpensBehindThePassword() throws Exception {
        ActivityController<AppHiderActivity> main = Robolectric.buildActivity(AppHiderActivity.class).setup();
        // The main screen starts Password as soon as it is set up.
        Intent asked = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Password.class.getName(), asked.getComponent().getClassName());

        Password password = Robolectric.buildActivity(Password.class, asked).setup().get();
        // Entering 1, 2, 3, 4 finishes the screen without OK being pressed, so a four-digit entry
        // is checked on its own.
        for (int digit : new int[] { R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4 }) {
            password.findViewById(digit).performClick();
        }
        assertTrue(password.isFinishing());
        BaseContextValues values = (BaseContextValues) password.getApplication();
        // onStartFrom 1 marks a start that comes back from the password screen.
        assertEquals(1, values.getOnStartFrom());

        // Cycling the main screen back to resumed consumes that mark, resetting it to -1, and
        // shows a progress dialog while root is checked; the test waits for the dialog to close
        // before querying the shell.
        main.pause().stop().restart().start().resume();
        assertEquals(-1, values.getOnStartFrom());
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);
        TestSupport.waitUntil(() -> !waiting.isShowing());
        assertTrue(ShellExecutor.getInstance().isRootMode());
    }

    @Test
    public void aWrongPasswordIsRefusedAndClearEmptiesTheField() {
        Password password = Robolectric.buildActivity(Password.class).setup().get();
        EditText field = password.findViewById(R.id.userpass);
        // Two digits followed by OK are refused with a toast; the field is emptied and the screen
        // stays open.
        password.findViewById(R.id.digit9).performClick();
        password.findViewById(R.id.digit9).performClick();
        password.findViewById(R.id.ok).performClick();
        assertEquals(text(R.string.incorrect_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        assertFalse(password.isFinishing());

        password.findViewById(R.id.digit5).performClick();
        assertEquals("5", field.getText().toString());
        password.findViewById(R.id.clear).performClick();
        assertEquals("", field.getText().toString());
    }
}
