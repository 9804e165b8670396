/*
 * Builds the first intro page: it inflates its layout, sets the thin and light typefaces held by
 * the shared dataManager on the title, intro text and next button, and registers itself as the
 * button's click listener. A click asks the hosting IntroActivity to show page 1, so this fragment
 * must be hosted by that activity or the cast fails.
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
public class Intro1Fragment extends Fragment implements View.OnClickListener {

	private dataManager mDataManager;

	public Intro1Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_intro1, container, false);

		// The instance is fetched on each view creation and its font fields are read directly
		// below, so getInstance must not return null here.
		mDataManager = dataManager.getInstance();

		// text

		TextView title = (TextView) rootView.findViewById(R.id.welcome);
		title.setTypeface(mDataManager.textFontThin);

		TextView textIntro = (TextView) rootView.findViewById(R.id.intro1);
		textIntro.setTypeface(mDataManager.textFontLight);

		Button next = (Button) rootView.findViewById(R.id.next);
		next.setTypeface(mDataManager.textFontLight);

		next.setOnClickListener(this);

		return rootView;
	}

	/**
	 * The first page moves on to index 1.
	 */
	@Override
	public void onClick(View v) {
		((IntroActivity) getActivity()).goToPage(1);
	}
}
