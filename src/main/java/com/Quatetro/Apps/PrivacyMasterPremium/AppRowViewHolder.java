/*
 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AppRowViewHolder {
    CheckBox checkBox;
    TextView label;
    TextView category;
    ImageView icon;
}
