/*
 * Robolectric tests for the purchase and unlock flows. Premium entry points open the payment
 * choice, and a purchase reported through dataManager's billing helper marks the app paid. Billing
 * setup restores an owned item, and the unlock screen checks codes against a server. The
 * free-support screen opens a rating page or an email. paid() joins the in-memory and saved paid
 * flags into one string, so each assertion also checks that they agree, and choose() sets the
 * shared main field for tests that need the phone screen.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.display.activity.paymentChooseActivity;
import com.ralsania.wearchargingwidget.display.activity.paymentFreeActivity;
import com.ralsania.wearchargingwidget.display.activity.unlockActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class PaymentTest extends AppTestBase {

    /**
     * Set only by choose(), so tests that use main must call choose() first.
     */
    private MainActivity main;

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the app is paid, then whether that is saved. */
    private String paid() {
        // Memory flag first, saved flag second: "true false" would mean paid in memory but not
        // saved.
        return dataManager.getInstance().isPaidApplication + " "
                + preferenceManager.getInstance().getBooleanPreference("isPaidApplication", false);
    }

    private static String next(Activity a) {
        // Class name of the next started activity. It throws if nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown, which lets polling loops wait for one.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** From the phone's screen on a paid theme, premium opens the payment choice. */
    private paymentChooseActivity choose() {
        preferenceManager.getInstance().setBooleanPreference("introToDo", false);
        main = start(MainActivity.class, null);
        // Previous from the starting theme wraps to a paid theme, and there the premium button
        // must be visible.
        main.findViewById(R.id.prev_theme).performClick();
        View premium = main.findViewById(R.id.premium);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        assertEquals(paymentChooseActivity.class.getName(), next(main));
        // Robolectric only records the started intent, so the payment choice screen is built here.
        return start(paymentChooseActivity.class, null);
    }

    private int sentTheme() {
        // Delivers pending data-layer items first, so "theme" holds what actually reached the
        // watch side. -1 means no theme was delivered.
        deliverDataItems();
        return preferenceManager.getInstance().getIntPreference("theme", -1);
    }

    @Test
    public void coffeeEndsUnpaidAndPaidThemesStayLocked() {
        paymentChooseActivity choose = choose();
        View container = main.findViewById(R.id.container_get_premium);
        // A down then up touch on the get-premium container must also open the payment choice.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(paymentChooseActivity.class.getName(), next(main));

        // With no purchase reported, choosing coffee ends in the purchase error dialog.
        choose.findViewById(R.id.ll_cofe).performClick();
        assertEquals(app.getString(R.string.inapp_purchasing_error), dialog());
        assertEquals("false false", paid());
        main.findViewById(R.id.prev_theme).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.premium).getVisibility());
        // The locked paid theme is not delivered, so "theme" keeps its default of -1.
        assertEquals(-1, sentTheme());
    }

    @Test
    public void reportedPurchasePaysAndUnlocksPaidThemes() {
        choose().findViewById(R.id.ll_cofe).performClick();
        // Reports a successful coffee purchase through the billing helper, as billing would after
        // the click.
        dataManager.getInstance().mHelper.reportPurchase("wcw_coffee");
        assertEquals("true true", paid());
        main.findViewById(R.id.prev_theme).performClick();
        // Once paid, the paid theme 14 reached by Previous is delivered and saved as
        // mCurrentTheme, and premium is hidden.
        assertEquals(14, sentTheme());
        assertEquals(14, preferenceManager.getInstance().getIntPreference("mCurrentTheme", -1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.premium).getVisibility());
    }

    @Test
    public void billingSetupRestoresOwnedItemAndUnlockShowsDone() {
        dataManager d = dataManager.getInstance();
        // The billing manager is created before setup. The first setup finds nothing owned and
        // leaves the app unpaid.
        d.initBillingManager();
        d.startBillingSetup();
        assertEquals("false false", paid());
        d.mHelper.reportPurchase("wcw_beer");
        // After the beer item is reported, a second setup finds it owned and restores the paid
        // state in memory and in preferences.
        d.startBillingSetup();
        assertEquals("true true", paid());

        unlockActivity unlock = start(unlockActivity.class, null);
        assertEquals("Thank you!\nThe app is unlocked.",
                ((TextView) unlock.findViewById(R.id.buy_message_txt)).getText().toString());
        assertEquals(View.INVISIBLE, unlock.findViewById(R.id.buy_input).getVisibility());
    }

    @Test
    public void unlockCodeIsCheckedByTheLicenceServer() throws Exception {
        unlockActivity unlock = start(unlockActivity.class, null);
        EditText input = unlock.findViewById(R.id.buy_input);
        // A two-character code produces no dialog and leaves the input visible.
        input.setText("ab");
        unlock.findViewById(R.id.buy_send).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertNull(dialog());

        StubServer server = StubServer.start(0);
        try {
            dataManager.getInstance().server = "http://localhost:" + server.getPort() + "/";
            input.setText("abcd");
            unlock.findViewById(R.id.buy_send).performClick();
            // Polls up to 500 times every 20 ms, about 10 s, idling the main looper each pass so
            // the result of the background check can show its dialog.
            for (int i = 0; i < 500 && dialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        // The stub rejects "abcd": the purchase error is shown, the app stays unpaid and the input
        // stays visible.
        assertEquals(app.getString(R.string.inapp_purchasing_error), dialog());
        assertEquals("false false", paid());
        assertEquals(View.VISIBLE, input.getVisibility());

        // get_unlock sends the user on to the payment choice screen.
        unlock.findViewById(R.id.get_unlock).performClick();
        assertEquals(paymentChooseActivity.class.getName(), next(unlock));
    }

    @Test
    public void freeSupportRatesOrWritesAnEmail() {
        paymentFreeActivity free = start(paymentFreeActivity.class, null);
        free.findViewById(R.id.rating_bt).performClick();
        Intent rate = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ralsania.wearchargingwidget", rate.getDataString());
        free.findViewById(R.id.email_bt).performClick();
        Intent mail = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
