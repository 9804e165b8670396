/*
 * Catches uncaught exceptions from any thread and writes each stack trace, with the thread name,
 * to a timestamped .stacktrace file in the app's files folder. It then passes the exception to the
 * handler installed before it, so the process ends as usual. On a later start,
 * CheckErrorAndSendMessage looks for those files. On yes, checkErrors merges them into
 * dataManager.errorContentToSend and deletes them before the report screen opens; on no, they are
 * just deleted. init must run first, because it supplies the context whose folder holds the files.
 */
package com.ralsania.wearchargingwidget.framework.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.display.activity.sendErrorReportActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the stack trace of a crash in the app's files, then lets the previous handler end the
 * process; on the next start the saved reports can be sent.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final String REPORT_SUFFIX = ".stacktrace";
    private static ErrorReporter mInstanceOfErrorReporter = null;
    /**
     * This is null when no handler was set before init; a crash then goes no further than its
     * file.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;
    private Context mApplicationContext;

    public static ErrorReporter getInstance() {
        if (mInstanceOfErrorReporter == null) {
            mInstanceOfErrorReporter = new ErrorReporter();
        }
        return mInstanceOfErrorReporter;
    }

    /**
     * Installs this reporter as the uncaught-exception handler.
     */
    public void init(Context applicationContext) {
        // The context is replaced on every call, even when the handler is already installed.
        mApplicationContext = applicationContext;
        // Without this check, a second init would store this reporter as its own previous handler,
        // and uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // Any write failure is swallowed, so the previous handler below still gets the exception.
        try {
            FileOutputStream out = new FileOutputStream(new File(mApplicationContext.getFilesDir(),
                    "error_" + System.currentTimeMillis() + REPORT_SUFFIX));
            out.write(("Thread " + thread.getName() + "\n" + trace).getBytes("UTF-8"));
            out.close();
        } catch (IOException ignored) {
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, e);
        }
    }

    private File[] getReports() {
        File[] reports = mApplicationContext.getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(REPORT_SUFFIX);
            }
        });
        // listFiles returns null when the folder cannot be listed; returning an empty array lets
        // callers loop over the result and test its length without a null check.
        return reports == null ? new File[0] : reports;
    }

    /**
     * Reads the saved reports into dataManager.errorContentToSend and deletes them.
     */
    public void checkErrors(Activity activity) {
        StringBuilder content = new StringBuilder();
        for (File report : getReports()) {
            try {
                FileInputStream in = new FileInputStream(report);
                // The array is sized from the file length. The loop stops when the array is full
                // or the file ends, and only the bytes read are decoded, so a file that shrank
                // yields its shorter content.
                byte[] bytes = new byte[(int) report.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0)
                        break;
                    read += n;
                }
                in.close();
                content.append(new String(bytes, 0, read, "UTF-8")).append("\n");
            } catch (IOException ignored) {
            }
            // Deleted even when reading failed, so a broken file is not offered again.
            report.delete();
        }
        // Replaces the field rather than appending to it, so with no reports it becomes empty.
        dataManager.getInstance().errorContentToSend = content.toString();
    }

    /**
     * When a report is saved, offers to send it: yes opens the report screen, no deletes it.
     */
    public void CheckErrorAndSendMessage(final Activity activity) {
        // No dialog is shown when no report is saved.
        if (getReports().length == 0)
            return;

        new AlertDialog.Builder(activity).setMessage(R.string.error_report_popup)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads and deletes the reports before the report screen starts, so
                        // errorContentToSend is already filled when that screen opens.
                        checkErrors(activity);
                        activity.startActivity(new Intent(activity, sendErrorReportActivity.class));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Lists the folder again, so reports saved after the dialog opened are
                        // deleted too.
                        for (File report : getReports()) {
                            report.delete();
                        }
                    }
                }).create().show();
    }
}
