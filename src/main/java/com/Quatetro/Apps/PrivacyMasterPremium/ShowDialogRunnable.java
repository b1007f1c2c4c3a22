package com.Quatetro.Apps.PrivacyMasterPremium;

/**
 * Posted to the app-list activity to stop the title-bar spinner and then show the license dialog.
 */
final class ShowDialogRunnable implements Runnable {
    final AppListActivity activity;
    final boolean retry;

    ShowDialogRunnable(final AppListActivity activity, final boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public final void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        // Dialog id 1 is shown when retry is true, and id 0 otherwise; the activity's dialog
        // creation has to handle both ids.
        activity.showDialog(retry ? 1 : 0);
    }
}
