/*
 * Builds an explicit intent for the Password screen from the stored context; it only creates the
 * intent, and the caller must start it.
 */
package com.velviria.common.utils;

import android.content.Context;
import android.content.Intent;

import com.velviria.common.component.Password;

public class ValidateUtils {

    private Context context;

    public ValidateUtils(Context context) {
        this.context = context;
    }

    /**
     * 打开密码验证界面的Intent
     */
    public Intent loadValidateIntent() {
        Intent intent = new Intent();
        intent.setClass(context, Password.class);
        return intent;
    }
}
