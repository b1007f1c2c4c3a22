/*
 * Shows a Gallery whose images come from GalleryImageAdapter. Taps are handled by
 * MoreAppsItemClickListener, and both receive this activity as their context.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

public class MoreAppsGalleryActivity extends Activity{
	
	final String[] appUrls = {
		"https://play.google.com/store/apps/details?id=com.Quatetro.Apps.AntiTheftAlarm"
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.moreapps_gallery_activity);
        Gallery gallery = (Gallery)findViewById(R.id.gl_more_apps);
        
        gallery.setAdapter(new GalleryImageAdapter(this));
        gallery.setOnItemClickListener(new MoreAppsItemClickListener(this));
	}
}
