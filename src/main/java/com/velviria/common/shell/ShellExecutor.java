package com.velviria.common.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The one su shell of the process. Commands are written to it one at a time; each is followed by
 * an echo of its exit code behind END_MARK, so that its end and result can be read back.
 */
public class ShellExecutor {

    public static final String TAG = "ShellExecutor";

    private static final String END_MARK = "__shell_executor_exit_code:";

    /** The su command, found on PATH. */
    private static String suCommand = "su";

    private static ShellExecutor instance;

    private Process process;

    private OutputStream out;

    private BufferedReader in;

    private boolean opened;

    private boolean rootMode;

    private ShellExecutor() {
    }

    public static synchronized ShellExecutor getInstance() {
        if (instance == null) {
            instance = new ShellExecutor();
        }
        return instance;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isRootMode() {
        return rootMode;
    }

    /**
     * Starts su and asks it `id`. Throws where su cannot be started; otherwise says whether the
     * shell answered as root.
     */
    public synchronized boolean open() throws IOException {
        process = new ProcessBuilder(suCommand).redirectErrorStream(true).start();
        out = process.getOutputStream();
        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder answer = new StringBuilder();
        try {
            opened = runCommand("id", answer) == 0;
        } catch (IOException e) {
            Log.e(TAG, "su did not answer", e);
            opened = false;
        }
        rootMode = opened && answer.indexOf("uid=0(") >= 0;
        if (!opened) {
            process.destroy();
        }
        return rootMode;
    }

    /**
     * Runs one command in the open shell; true where it exited 0.
     */
    public synchronized boolean execute(String command) {
        if (!opened) {
            return false;
        }
        try {
            return runCommand(command, null) == 0;
        } catch (IOException e) {
            Log.e(TAG, "command failed: " + command, e);
            return false;
        }
    }

    private int runCommand(String command, StringBuilder output) throws IOException {
        out.write((command + "\necho " + END_MARK + "$?\n").getBytes());
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            int mark = line.indexOf(END_MARK);
            if (mark >= 0) {
                if (output != null) {
                    output.append(line, 0, mark);
                }
                return Integer.parseInt(line.substring(mark + END_MARK.length()).trim());
            }
            Log.i(TAG, line);
            if (output != null) {
                output.append(line).append('\n');
            }
        }
        throw new IOException("the shell has closed");
    }

    /**
     * Closes the shell; the next getInstance() gives a new, unopened executor.
     */
    public static synchronized void exit() {
        if (instance != null && instance.process != null) {
            try {
                instance.out.write("exit\n".getBytes());
                instance.out.flush();
            } catch (IOException e) {
                Log.e(TAG, "exit failed", e);
            }
            instance.process.destroy();
        }
        instance = null;
    }
}
