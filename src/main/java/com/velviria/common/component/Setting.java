/*
 * Screen for changing the lock password. A click checks the three fields in a fixed order and
 * shows a toast for the first failure. On success it stores the MD5 of the new password in the
 * shared preferences and closes. Passwords are compared and kept only as MD5 hashes.
 */
package com.velviria.common.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.security.androidhider1.R;
import com.velviria.common.utils.EncryptMD5;

/**
 * Changes the lock password: the old one, the new one twice.
 */
public class Setting extends Activity implements View.OnClickListener {

    private EditText oldPassword;

    private EditText newPassword;

    private EditText rePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword);
        oldPassword = (EditText) findViewById(R.id.edt_old_password);
        newPassword = (EditText) findViewById(R.id.edt_new_password);
        rePassword = (EditText) findViewById(R.id.edt_re_password);
        // This is the only button wired to onClick, so it acts as the confirm button.
        findViewById(R.id.exit).setOnClickListener(this);
    }

    public void onClick(View view) {
        // Fully qualified because this activity has the same simple name.
        com.velviria.common.utils.Setting setting = new com.velviria.common.utils.Setting(this);
        // Where no password has been saved yet, the hash of a built-in default is compared
        // instead.
        String saved = setting.getSharedPreferences().getString("password", EncryptMD5.setMD5("1234"));
        String oldValue = oldPassword.getText().toString();
        String newValue = newPassword.getText().toString();
        String reValue = rePassword.getText().toString();
        int message;
        // The first check that fails picks the message. An empty old password is reported before a
        // wrong one, and a correct old password with an empty confirmation gives
        // setting_secondpassword_empty.
        if (oldValue.length() == 0) {
            message = R.string.setting_oldpassword_empty;
        } else if (!EncryptMD5.setMD5(oldValue).equals(saved)) {
            message = R.string.setting_oldpassword_Not;
        } else if (newValue.length() == 0) {
            message = R.string.setting_newpassword_empty;
        } else if (reValue.length() == 0) {
            message = R.string.setting_secondpassword_empty;
        } else if (!newValue.equals(reValue)) {
            message = R.string.setting_not_match;
        } else {
            // commit writes synchronously before the screen closes.
            setting.getEditor().putString("password", EncryptMD5.setMD5(newValue)).commit();
            message = R.string.setting_password_success;
            finish();
        }
        // Exactly one toast is shown per click, success included.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
