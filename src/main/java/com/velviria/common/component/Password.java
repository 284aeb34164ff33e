/*
 * Lock-screen activity with a digit pad. Each entry is hashed and compared with the stored
 * password hash, read from preferences with the hash of "1234" as the default. A match found while
 * typing (through the text watcher) or on pressing OK calls Redirect. Redirect clears the input,
 * sets the application's start-from marker to 1 so the protected group skips validation once, then
 * finishes with a custom transition. Back sends the user to the home screen.
 */
package com.velviria.common.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.security.androidhider1.R;
import com.velviria.common.utils.EncryptMD5;
import com.velviria.common.utils.Setting;

import java.lang.reflect.Method;

public class Password extends Activity implements View.OnClickListener {

    /**
     * Lists the ids of the ten digit buttons so onCreate can bind one click listener to all of
     * them. onClick reads the digit from the button text, not from its position here.
     */
    private static final int[] BUTTONS = { R.id.digit0, R.id.digit1, R.id.digit2,
            R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7,
            R.id.digit8, R.id.digit9 };

    private EditText userpass;

    private Button clear;

    private Button edit;

    /**
     * Replaced in onCreate with the stored or default hash before any input is checked.
     */
    private String password = "813c8b9e66b904d2c1be80ff5c2d2785";// 密码为1234的md5加密值

    /**
     * Collects digit presses. It is rebuilt on start, on clear, after a wrong entry and on
     * success, so it matches the field.
     */
    private StringBuilder sb;

    private TextView tips;

    private String s_tips;

    private RadioGroup timeSelected = null;
    
    private TextWatcher watcher = new TextWatcher() {
        // Runs on every change, including the setText made by digit buttons, so a correct code
        // unlocks without pressing OK. It accepts input whose hash matches, or input equal to the
        // stored string itself.
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();// 获取输入的内容
            String md5str = EncryptMD5.setMD5(str);
            // 如果输入的密码的md5加密值与预存的密码md5加密值一致则跳转到主界面
            if (str != "" && (md5str.equals(password) || str.equals(password))) {
                Redirect(str);
                return;
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        sb = new StringBuilder();
        findview();
        //添加button绑定时间
        for (int i = 0; i < BUTTONS.length; i++) {
            findViewById(BUTTONS[i]).setOnClickListener(this);
        }
        // 如果设置里面有保存密码，则取出保存的密码来，如果没有则密码为1234 
        password = new Setting(this).getSharedPreferences().getString(
                "password", EncryptMD5.setMD5("1234"));
        // The hint shown above the pad falls back to a string resource when none is saved.
        s_tips = new Setting(this).getSharedPreferences().getString("hint",
                getString(R.string.setting_hint_defaultvalue));
        tips.setText(s_tips);
        clear.setOnClickListener(this);
        edit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Resets the buffer and field each time the activity becomes visible, so a partial entry
        // doesn't carry over.
        sb = new StringBuilder();
        userpass.setText("");
        super.onStart();
    }

    public void findview() { // 加入事件绑定
        userpass = (EditText) findViewById(R.id.userpass);
        // 添加输入框的检测，如果密码输入有改变，则调用更改后的事件
        userpass.addTextChangedListener(watcher);
        clear = (Button) findViewById(R.id.clear);
        edit = (Button) findViewById(R.id.ok);
        tips = (TextView) findViewById(R.id.tips);
        // The duration selector is hidden, but clear still calls clearCheck on it.
        timeSelected = (RadioGroup)findViewById(R.id.time_selected);
        
        //当前先只设定永久
        timeSelected.setVisibility(View.GONE);
    }

    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ok) { // 不进行设置页面的跳转，只在检测页面检测
            // 获取界面添加的密码
            String str = userpass.getText().toString();
            // 密码加密
            String md5str = EncryptMD5.setMD5(str);
            // 密码验证
            if (str != "" && (md5str.equals(password) || str.equals(password))) {
                Redirect(str);
            } else {// 密码错误
                // Wrong entry: the buffer and field are emptied before the toast so the next
                // attempt starts fresh.
                sb = new StringBuilder();
                userpass.setText("");// 清除输入
                Toast.makeText(this, R.string.incorrect_tips, Toast.LENGTH_SHORT).show();
            }
            // 清楚按钮点击事件
        } else if (view.getId() == R.id.clear) {
            sb = new StringBuilder();
            userpass.setText("");
            timeSelected.clearCheck();
        } else {
            // Any other clicked view is treated as a digit button. Its text is appended and the
            // whole buffer is written back, which fires the watcher.
            String addstr = ((TextView) view).getText().toString();
            sb.append(addstr);
            userpass.setText(sb);
        }
    }

    /**
     * 页面跳转
     * 
     * @param str
     *            简单密码
     */
    private void Redirect(String str) {
        // When the entry equals the stored value directly, its hash is saved under "password".
        if (str.equals(this.password)) {
            new Setting(this).getEditor().putString("password",
                    EncryptMD5.setMD5(this.password)).commit();// 密码为简单密码，保存密码加密值
        }
        sb = new StringBuilder();
        userpass.setText("");
        BaseContextValues contextValues = (BaseContextValues)this.getApplication();
        // Marker 1 tells ProtectedActivityGroup.onStart that the next start follows a successful
        // validation.
        contextValues.setOnStartFrom(1);
        finish();
        // Build.VERSION.SDK is parsed as an int. On level 5 and above, overridePendingTransition
        // is looked up by reflection, and any failure is ignored.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {// 兼容特效
            try {
                Method overridePendingTransition = Activity.class.getMethod(
                        "overridePendingTransition", new Class[] { int.class,
                                int.class });
                overridePendingTransition.invoke(this, new Object[] {
                        Integer.valueOf(R.anim.a2), Integer.valueOf(R.anim.a1) });
            } catch (Exception e) { // Mission failed, don't worry about
                // it
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen in a new task instead of returning to the protected
        // screen. super still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

}
