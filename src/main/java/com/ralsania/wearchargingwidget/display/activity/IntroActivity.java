/*
 * Shows a title-less activity that pages through three intro fragments in a ViewPager. onCreate
 * attaches a FragmentStatePagerAdapter whose getItem creates each fragment once and keeps it in a
 * public field. goToPage clamps the requested index into range before switching. onKeyDown turns
 * Back into a step to the previous page and consumes Home.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.display.fragment.Intro1Fragment;
import com.ralsania.wearchargingwidget.display.fragment.Intro2Fragment;
import com.ralsania.wearchargingwidget.display.fragment.Intro3Fragment;

public class IntroActivity extends FragmentActivity {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    public Intro1Fragment mIntro1Fragment;
    public Intro2Fragment mIntro2Fragment;
    public Intro3Fragment mIntro3Fragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_intro);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

    }

    public void goToPage(int pageNumber) {

        // Clamps out-of-range indexes: with a count of 3, a request for 5 becomes 2 and -1 becomes
        // 0.
        if (pageNumber >= mPagerAdapter.getCount()) {
            pageNumber = mPagerAdapter.getCount() - 1;
        }
        if (pageNumber < 0) {
            pageNumber = 0;
        }
        mPager.setCurrentItem(pageNumber);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True marks the key as consumed; only keys other than Back and Home fall through to
        // super.
        boolean result = true;

        Log.i("introActivity", "Key pressed = " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the first page is still consumed, so it never closes the activity.
            if (mPager.getCurrentItem() > 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        } else if(keyCode == KeyEvent.KEYCODE_HOME) {
            // Home key is consumed
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * A simple pager adapter that represents the 3 intro fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 leave this null; getCount keeps the pager from asking for
            // them.
            Fragment fragment = null;

            Log.i("introActivity", "getItem = " + position);
            switch(position) {
                case 0:
                    // Each fragment is cached in its public field, so repeated calls for a
                    // position return the same instance.
                    if (mIntro1Fragment == null) {
                        mIntro1Fragment = new Intro1Fragment();
                    }
                    fragment = mIntro1Fragment;
                    break;
                case 1:
                    if (mIntro2Fragment == null) {
                         mIntro2Fragment = new Intro2Fragment();
                    }
                    fragment = mIntro2Fragment;
                    break;
                case 2:
                    if (mIntro3Fragment == null) {
                         mIntro3Fragment = new Intro3Fragment();
                    }
                    fragment = mIntro3Fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem, and bounds the clamp in goToPage.
            return 3;
        }
    }
}
