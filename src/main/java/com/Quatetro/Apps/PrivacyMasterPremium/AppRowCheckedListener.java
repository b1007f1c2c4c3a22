/*
 * Checkbox listener bound to one row. It keeps the adapter's position-indexed checkedStates and
 * the row's AppInfo.selected in step whenever the box is toggled.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.widget.CompoundButton;

final class AppRowCheckedListener implements
        CompoundButton.OnCheckedChangeListener {
    final AppListAdapter adapter;
    final int position;
    final AppInfo info;

    AppRowCheckedListener(final AppListAdapter adapter, final int position,
            final AppInfo info) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
            final boolean isChecked) {
        if (isChecked) {
            // position has to be below checkedStates.size(), or set throws
            // IndexOutOfBoundsException.
            adapter.checkedStates.set(position, true);
            info.selected = true;
        } else {
            adapter.checkedStates.set(position, false);
            info.selected = false;
        }
    }
}
