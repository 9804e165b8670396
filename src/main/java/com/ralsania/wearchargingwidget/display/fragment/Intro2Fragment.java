/*
 * Builds the second intro page: it inflates its layout, gives the intro text and next button the
 * light typeface held by the shared dataManager, and listens for clicks on that button. A click
 * tells the hosting IntroActivity to go to page 2, which assumes the fragment lives in that
 * activity.
 */
package com.ralsania.wearchargingwidget.display.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.display.activity.IntroActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

@SuppressWarnings("deprecation")
public class Intro2Fragment extends Fragment implements View.OnClickListener {

	private dataManager mDataManager;

	public Intro2Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_intro2, container, false);

		// Its font fields are read directly on the next lines, so getInstance must not return null
		// here.
		mDataManager = dataManager.getInstance();

		// text

		TextView textIntro = (TextView) rootView.findViewById(R.id.intro2);
		textIntro.setTypeface(mDataManager.textFontLight);

		Button next = (Button) rootView.findViewById(R.id.next);
		next.setTypeface(mDataManager.textFontLight);

		next.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		((IntroActivity) getActivity()).goToPage(2);
	}
}
