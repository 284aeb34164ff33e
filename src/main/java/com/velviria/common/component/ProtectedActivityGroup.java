/*
 * Base class for activity groups guarded by the lock screen. On each start, unless the intent
 * carries a true "MainOpen" extra, it reads a marker held in the application object. A value of -1
 * launches the validation intent with request code 101. A value of 1 (set by Password after
 * success) or 2 (set by the navigation helpers here) resets the marker to -1 and calls the
 * matching hook.
 */
package com.velviria.common.component;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.velviria.common.utils.ValidateUtils;

public abstract class ProtectedActivityGroup extends ActivityGroup {

    @Override
    protected void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        // Opened from the main screen: no check and the marker is left untouched.
        if (extras != null && extras.getBoolean("MainOpen")) {
            // 从主界面打开时无需验证
            return;
        } else {
            // 不是从主界面打开: 启动或返回本Activity, 按来源验证
            BaseContextValues contextValues = (BaseContextValues) this
                    .getApplication();
            int onStartFrom = contextValues.getOnStartFrom();
            switch (onStartFrom) {
            case -1:
                ValidateUtils validateUtils = new ValidateUtils(this);
                Intent loginIntent = validateUtils.loadValidateIntent();
                startActivityForResult(loginIntent, 101);
                break;
            case 1:
                // Reset before the hook runs, so a later start, such as returning from the
                // background, asks for validation again.
                contextValues.setOnStartFrom(-1);
                onStartFromValidate();
                break;
            case 2:
                contextValues.setOnStartFrom(-1);
                onStartFromInner();
                break;
            // Any other value does nothing and leaves the marker as it is.
            default:
                break;
            }
        }
    }

    /**
     * Marker 2 makes the next start of a protected screen count as inner navigation, so no prompt
     * appears.
     */
    public void startInnerActivity(Intent intent) {
        ((BaseContextValues) getApplication())
                .setOnStartFrom(2);
        startActivity(intent);
    }

    public void startInnerActivityForResult(Intent intent, int requestCode) {
        ((BaseContextValues) getApplication())
                .setOnStartFrom(2);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sets 2 before finishing, so the protected screen shown next skips validation.
     */
    public void back() {
        ((BaseContextValues) getApplication())
                .setOnStartFrom(2);
        this.finish();
    }

    /**
     * Called once after returning from the lock screen, with the marker already reset.
     */
    public abstract void onStartFromValidate();

    public abstract void onStartFromInner();
}
