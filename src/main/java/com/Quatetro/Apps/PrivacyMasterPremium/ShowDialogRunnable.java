package com.Quatetro.Apps.PrivacyMasterPremium;

final class ShowDialogRunnable implements Runnable {
    final AppListActivity activity;
    final boolean flag;

    ShowDialogRunnable(final AppListActivity activity, final boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.showDialog(flag ? 1 : 0);
    }
}
