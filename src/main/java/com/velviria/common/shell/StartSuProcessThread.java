package com.velviria.common.shell;

import android.os.Handler;

import java.io.IOException;

/**
 * Opens the su shell and reports to the handler: 100 started with root, -99 started but failed
 * or without root, -100 su cannot be started.
 */
public class StartSuProcessThread extends Thread {

    public static final int SU_PROCESS_SUCCESS = 100;

    public static final int SU_PROCESS_FAILURE = -99;

    public static final int SU_PROCESS_NOT_AVAILABLE = -100;

    private ShellExecutor shellExecutor;

    private Handler callback;

    public StartSuProcessThread(ShellExecutor shellExecutor, Handler callback) {
        this.shellExecutor = shellExecutor;
        this.callback = callback;
    }

    @Override
    public void run() {
        int result;
        try {
            result = shellExecutor.open() ? SU_PROCESS_SUCCESS : SU_PROCESS_FAILURE;
        } catch (IOException e) {
            result = SU_PROCESS_NOT_AVAILABLE;
        }
        callback.sendEmptyMessage(result);
    }
}
