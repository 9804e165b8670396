/*
 * Robolectric tests for the crash-report flow. A simulated uncaught exception goes through
 * ErrorReporter, which must save a .stacktrace file in the app's files directory and still pass
 * the exception to the handler that was installed before it. On the next MainActivity start the
 * saved report is offered in a dialog. The report screen then sends a log as a file attachment.
 * Each test crashes first, then starts the activity, then answers, using the app from AppTestBase
 * and the handedOn list.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.display.activity.sendErrorReportActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.tools.ErrorReporter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ErrorReportTest extends AppTestBase {
    /**
     * Exceptions that reach the recording default handler, which proves ErrorReporter hands each
     * crash on after handling it.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    private void crash(Throwable e) {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The recorder is installed before init, so it is the handler in place when
            // ErrorReporter is set up, and the first test checks that the crash reaches it.
            Thread.setDefaultUncaughtExceptionHandler((t, x) -> handedOn.add(x));
            ErrorReporter.getInstance().init(app);
            // The handler is called directly on the test thread instead of throwing, so the test
            // keeps running after the crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        } finally {
            // The JVM-wide default handler is restored even if init or reporting throws, so other
            // tests in the same JVM are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private int reports() {
        // Counts saved reports by the .stacktrace suffix. File.list returns null if the directory
        // cannot be read, and that would throw here.
        return app.getFilesDir().list((d, n) -> n.endsWith(".stacktrace")).length;
    }

    private MainActivity start() {
        // Clearing introToDo skips the intro, so the latest dialog is the error prompt.
        preferenceManager.getInstance().setBooleanPreference("introToDo", false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper 400 ms ahead so that work posted with a delay during setup, such as
        // the prompt, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return a;
    }

    private void answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest dialog is the error prompt before clicking, so a different popup
        // fails here instead of being answered.
        assertEquals(app.getString(R.string.error_report_popup), shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedCrashIsOfferedAtNextStartYesOpensReportNoDeletesIt() {
        RuntimeException boom = new RuntimeException("boom");
        crash(boom);
        assertEquals(List.of(boom), handedOn);
        assertEquals(1, reports());
        MainActivity a = start();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(sendErrorReportActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dataManager.getInstance().errorContentToSend.contains("boom"));
        // Yes consumes the report: its text moves into errorContentToSend and the .stacktrace file
        // is gone.
        assertEquals(0, reports());

        // The second round crashes again to check that No also deletes the file and starts
        // nothing.
        crash(boom);
        a = start();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, reports());
    }

    @Test
    public void sendAttachesLogWithCrashAndTracesThenThanks() throws Exception {
        crash(new IllegalStateException("kaboom"));
        logManager.getInstance().trace("T", "traced line");
        ActivityController<sendErrorReportActivity> c = Robolectric.buildActivity(sendErrorReportActivity.class).setup();
        c.get().findViewById(R.id.bt_send_report).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("Wear Charging Widget BUG report", i.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", uri.getScheme());
        // The attachment is a file: Uri, so its path is read straight from disk.
        String log = new String(Files.readAllBytes(Paths.get(uri.getPath())), "UTF-8");
        assertTrue(log, log.contains("kaboom") && log.contains("traced line"));

        // The thanks dialog must appear on the resume that follows the send chooser, and the
        // activity must then be finishing.
        c.pause().resume();
        assertEquals("THANK YOU !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(c.get().isFinishing());
    }
}
