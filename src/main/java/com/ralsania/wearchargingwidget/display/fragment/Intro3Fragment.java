/*
 * Builds the last intro page: after inflating its layout it applies the shared dataManager fonts,
 * thin for the heading and light for the text and finish button, and registers itself for button
 * clicks. Unlike the earlier pages, it does not cast its host to a particular activity class.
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
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

@SuppressWarnings("deprecation")
public class Intro3Fragment extends Fragment implements View.OnClickListener {

	private dataManager mDataManager;

	public Intro3Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_intro3, container, false);

		mDataManager = dataManager.getInstance();

		// text

		TextView title = (TextView) rootView.findViewById(R.id.intro3);
		title.setTypeface(mDataManager.textFontThin);

		TextView textIntro = (TextView) rootView.findViewById(R.id.intro4);
		textIntro.setTypeface(mDataManager.textFontLight);

		Button next = (Button) rootView.findViewById(R.id.finish);
		next.setTypeface(mDataManager.textFontLight);

		next.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Finishing the host activity closes the whole intro instead of moving to another page.
		getActivity().finish();

	}
}
