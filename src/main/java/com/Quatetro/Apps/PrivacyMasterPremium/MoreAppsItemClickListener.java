/*
 * Opens the URL stored for the tapped gallery position in a viewing app. Position has to be a
 * valid index into activity.appUrls.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class MoreAppsItemClickListener implements
        AdapterView.OnItemClickListener {

    final MoreAppsGalleryActivity activity;

    MoreAppsItemClickListener(final MoreAppsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View v,
            final int position, final long id) {
        // An invalid URL string, or no installed app that can handle it, makes startActivity throw
        // ActivityNotFoundException.
        final Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri
                .parse(activity.appUrls[position]));
        activity.startActivity(i);

    }

}
