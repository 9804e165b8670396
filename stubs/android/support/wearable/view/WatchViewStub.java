// Stand-in for android.support.wearable.view.WatchViewStub from the Wear support library, which no
// registry serves. Written from its callers here: it inflates the one layout it is given
// (app:rectLayout, else app:roundLayout) and tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralsania.wearchargingwidget.R;

public class WatchViewStub extends FrameLayout {

    /** Told once the stub's layout has been inflated into it. */
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int layoutId;
    private boolean inflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
            try {
                int rect = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
                int round = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
                // Rect wins whatever the screen shape; the library picks by the screen's shape.
                layoutId = rect != 0 ? rect : round;
            } finally {
                a.recycle();
            }
        }
    }

    /** Inflates the layout into the stub, once, and tells the listener. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        if (!inflated && layoutId != 0) {
            inflated = true;
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
        listener.onLayoutInflated(this);
    }
}
