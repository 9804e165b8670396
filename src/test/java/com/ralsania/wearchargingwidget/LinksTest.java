/*
 * Robolectric tests for MainActivity's popups and outbound links, the about screen, the boot and
 * upgrade broadcasts, and the one-time activation stat. One MainActivity is driven through
 * controller c: main() creates it, again() pauses and resumes it to replay its resume logic, and
 * settle() lets posted work and the background "activation" thread finish. Intents started by
 * clicks are read in order from the shadow activity. Dialog counts come from Robolectric's list of
 * shown dialogs, which grows across a test.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.display.activity.aboutActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import stubserver.StubServer;

public class LinksTest extends AppTestBase {
    /**
     * Set by main() and used by again, next and opens, so every test that uses those must call
     * main() first.
     */
    private ActivityController<MainActivity> c;

    private MainActivity main() {
        pref().setBooleanPreference("introToDo", false);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return c.get();
    }

    private void again() {
        c.pause().resume();
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Joins any thread named "activation" for up to 5 s, so the stat request made on resume
        // has finished before assertions run; an interrupt is ignored.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("activation")) try { t.join(5000); } catch (InterruptedException e) { }
    }

    private preferenceManager pref() {
        return preferenceManager.getInstance();
    }

    private String next() {
        // Data string of the next started intent. If nothing was started this throws
        // NullPointerException, so a missing launch fails the test.
        return shadowOf(c.get()).getNextStartedActivity().getDataString();
    }

    private String opens(int id) {
        View v = c.get().findViewById(id);
        // ImageView banners are clicked; other views get a synthetic ACTION_DOWN then ACTION_UP at
        // (0,0) instead of a click.
        if (v instanceof ImageView) v.performClick();
        else for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 0, 0, 0));
        return next();
    }

    private AlertDialog popup(int message, int dialogs) {
        // dialogs is the total shown so far in this test, so the check also proves that no extra
        // popup appeared.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void aboutShowsVersionAndLink() {
        TextView tv = Robolectric.buildActivity(aboutActivity.class).setup().get().findViewById(R.id.about_txt);
        Spanned text = (Spanned) tv.getText();
        assertTrue(text.toString(), text.toString().contains("version 1.0") && !text.toString().contains("["));
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://www.example.com/wear-charging-widget", links[0].getURL());
    }

    @Test
    public void ratePopupAfterEnoughStartsNotAgainAfterAnswer() {
        // Seeded at 8, the first start shows no popup and the next resume does, so one more
        // counted start reaches the threshold.
        pref().setIntPreference("rateStarts", 8);
        main();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        again();
        popup(R.string.rate_popup, 1);
        assertEquals("market://details?id=com.ralsania.wearchargingwidget", next());
        // After the prompt is answered, another resume adds no dialog: the count stays at 1.
        again();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void translatePopupOnceWhenLanguageHasNoTranslation() {
        Locale original = Locale.getDefault();
        try {
            // French has no translation here, which triggers the translate prompt. The default
            // locale is JVM-wide, so it is restored in finally.
            Locale.setDefault(Locale.FRENCH);
            main();
            popup(R.string.translate_popup, 1);
            Intent mail = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            again();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void bannersAndLinksOpenTheirPagesAndBannersRotate() {
        MainActivity a = main();
        String wfc = "market://details?id=com.ralsania.wearFaceCollection";
        String awf = "market://details?id=com.ralsania.animatedwatchfaces";
        assertEquals(wfc, opens(R.id.wfcAdd));
        assertEquals(wfc, opens(R.id.google_play));
        assertEquals(awf, opens(R.id.awfAdd));
        assertEquals(awf, opens(R.id.google_play_awf));
        assertEquals("https://profile.example/posts", opens(R.id.container_googleplus));
        assertEquals("market://details?id=com.ralsania.wearchargingwidget", opens(R.id.container_rate_app));
        // Only checks that the translate link starts something, since next() would throw
        // otherwise.
        opens(R.id.container_translate_app);

        ImageView w = a.findViewById(R.id.wfcAdd), v = a.findViewById(R.id.awfAdd);
        int[] wfcPub = {R.drawable.wfc_pub1, R.drawable.wfc_pub2, R.drawable.wfc_pub3, R.drawable.wfc_pub4};
        int[] awfPub = {R.drawable.awf_pub1, R.drawable.awf_pub2, R.drawable.awf_pub3, R.drawable.awf_pub4};
        // Each resume moves both banners one image forward and wraps after four. At resume 4 the
        // index 4 % 4 = 0 shows the first image again.
        for (int resume = 0; resume < 5; resume++) {
            assertEquals(wfcPub[resume % 4], shadowOf(w.getDrawable()).getCreatedFromResId());
            assertEquals(awfPub[resume % 4], shadowOf(v.getDrawable()).getCreatedFromResId());
            again();
        }
    }

    @Test
    public void featuredScreensShowTheirTitleAndDescription() throws Exception {
        MainActivity a = main();
        int[][] cases = {{R.id.featured_glimmer, R.string.glimmer_title, R.string.glimmer_desc},
                {R.id.featured_mfp, R.string.mfp_title, R.string.mfp_desc}};
        for (int[] k : cases) {
            a.findViewById(k[0]).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            // The activity named by the started intent is built from that same intent, so the
            // featured screen reads its extras as it would in the app.
            Activity f = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                    .asSubclass(Activity.class), i).setup().get();
            assertEquals(app.getString(k[1]), ((TextView) f.findViewById(R.id.title_txt)).getText().toString());
            assertEquals(app.getString(k[2]), ((TextView) f.findViewById(R.id.desc_txt)).getText().toString());
        }
    }

    @Test
    public void bootOnlyLogsUpgradeSetsPackageUpdated() throws Exception {
        // Neither broadcast may start an activity or a service. Boot only writes a log line, and
        // the package-replaced broadcast only sets packageUpdated.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        // Forces the buffered log lines into wcw_log.txt before the file is read.
        logManager.getInstance().writeLog();
        String log = new String(Files.readAllBytes(app.getFileStreamPath("wcw_log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("PHONE BOOT"));
        assertTrue(pref().getBooleanPreference("packageUpdated", false));
    }

    @Test
    public void activationStatSentOnceWhenActivated() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            dataManager dm = dataManager.getInstance();
            // Points the app's server base URL at the stub, which start(0) put on a free port.
            dm.server = "http://localhost:" + server.getPort() + "/";
            main();
            assertEquals(0, server.getActivations().size());
            // Setting the flag and then resuming twice must post exactly one activation. The
            // second resume finds activationStatSent saved and skips the request.
            dm.isActivated = 1;
            again();
            again();
            assertEquals(1, server.getActivations().size());
            assertTrue(pref().getBooleanPreference("activationStatSent", false));
        } finally {
            // Stops the stub even if an assertion fails, which frees its port.
            server.stop();
        }
    }
}
