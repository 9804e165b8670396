/*
 * Shows a featured watch-face screen with no title bar. onCreate inflates the layout that
 * getLayout returns, then sets the shared thin and light fonts from the dataManager singleton on
 * its title and description text. A subclass reuses all of this by overriding only getLayout.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

/**
 * Featured screen: the Glimmer watch face; its title and description come from the layout.
 */
public class glimmerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the platform throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayout());

        // getInstance returns null until dataManager.newInstance has run, so the app must have
        // created the singleton before this screen opens.
        dataManager mDataManager = dataManager.getInstance();

        TextView titleTxt = (TextView)findViewById(R.id.title_txt);
        titleTxt.setTypeface(mDataManager.textFontThin);

        TextView descTxt = (TextView)findViewById(R.id.desc_txt);
        descTxt.setTypeface(mDataManager.textFontLight);
    }

    protected int getLayout() {
        return R.layout.activity_glimmer;
    }
}
