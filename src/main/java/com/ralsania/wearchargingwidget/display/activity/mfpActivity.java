package com.ralsania.wearchargingwidget.display.activity;

import com.ralsania.wearchargingwidget.R;

/**
 * Featured screen: the MFP watch face, built as glimmerActivity from its own layout.
 */
public class mfpActivity extends glimmerActivity {

    @Override
    protected int getLayout() {
        // This layout needs title_txt and desc_txt views, which glimmerActivity styles.
        return R.layout.activity_mfp;
    }
}
