/*
 * Shows the about text by loading a string resource, putting the version from dataManager in place
 * of _version_, and turning the bracket markup into HTML rendered with clickable links.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

public class aboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        
        String text = getString(R.string.about_screen);
        
        dataManager mDataManager = dataManager.getInstance();
        
        if (dataManager.getInstance() != null)
        text = text.replace("_version_", 
        		dataManager.version);
              
		// turn [link]host/path[/link] markers into html anchors
		for(; text.indexOf("[link]") != -1;) {
			int beg = text.indexOf("[link]");
			int end = text.indexOf("[/link]");
			if(beg != -1 && end != -1) {
				String link = text.substring(beg + 6, end);
				text = text.substring(0, beg) + "<a href=\"http://" + link + "\">" + link + "</a>" + 
						text.substring(end + 7);
			} else
				break;
		}
        
        text = text.replace("[br]", "<br>");
        text = text.replace("[b]", "<b>");
        text = text.replace("[/b]", "</b>");
        
        TextView aboutTxt = (TextView)findViewById(R.id.about_txt);
        aboutTxt.setTypeface(mDataManager.textFontLight);        
        aboutTxt.setText(Html.fromHtml(text));
        // LinkMovementMethod makes the anchors built above respond to taps.
        aboutTxt.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView titleTxt = (TextView)findViewById(R.id.title_txt);
        titleTxt.setTypeface(mDataManager.textFontThin);
    }
    
    
}
