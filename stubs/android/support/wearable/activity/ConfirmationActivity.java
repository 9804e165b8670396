// Stand-in for android.support.wearable.activity.ConfirmationActivity from the Wear support
// library, which no registry serves. Written from its callers here: it shows the message it is
// given in a plain TextView and closes itself about a second later.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE =
            "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;

    /** How long the message stays on screen. */
    static final long DISPLAY_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The animation type extra is ignored here; the library plays the animation it names.
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        String text = getIntent().getStringExtra(EXTRA_MESSAGE);
        message.setText(text != null ? text : "");
        setContentView(message);

        handler.postDelayed(close, DISPLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
