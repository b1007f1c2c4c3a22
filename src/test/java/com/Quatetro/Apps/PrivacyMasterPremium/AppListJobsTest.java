/*
 * Robolectric tests for AppListActivity and MoreAppsGalleryActivity. Each test builds the screen
 * on top of shadowed package, connectivity and dialog state, and drives it through clicks,
 * checkbox changes and lifecycle steps. It then checks the shared preferences, toasts, dialogs and
 * started intents that result. The helpers here add fake launcher apps, fetch the newest dialog
 * after queued main-thread work has run, and click dialog buttons. PasscodeJobsTest supplies the
 * preference file and started-activity helpers, and ProtectionJobsTest reuses click.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.lastStarted;
import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 9 and 11: the app list screen, its licence check and the more-apps gallery. */
@RunWith(RobolectricTestRunner.class)
public class AppListJobsTest {

    /**
     * Store link built from the app's own package name. Both the Buy button and the rate button
     * are expected to open it.
     */
    static final String STORE_PAGE = "market://details?id=com.Quatetro.Apps.PrivacyMasterPremium";

    /**
     * Registers a fake launchable app that the app list can show. sourceDir decides its category:
     * the first test expects /system/app to read as a system app and /data/app as a third-party
     * app.
     */
    static void addLauncherApp(String packageName, String label, String sourceDir) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        app.activityInfo.applicationInfo.nonLocalizedLabel = label;
        app.activityInfo.applicationInfo.sourceDir = sourceDir;
        // Keyed to a MAIN intent with the LAUNCHER category, so only a query made with that intent
        // returns this entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
    }

    static AlertDialog latestDialog() {
        // Runs queued main-thread work first, so a dialog posted by a click or lifecycle step
        // exists before it is looked up.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the button's handler, and anything it posts, finish before
        // the test checks the results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void marksAppsAndSavesThemMarkedFirst() {
        addLauncherApp("com.example.alpha", "Alpha", "/system/app/Alpha.apk");
        addLauncherApp("com.example.zeta", "Zeta", "/data/app/zeta.apk");
        // The saved list names com.example.alphabet rather than the installed com.example.alpha.
        // Only zeta is therefore marked, which also exercises the whole-entry matching.
        prefs().edit().putString("SelectedApps", "com.example.alphabet;com.example.zeta;").commit();

        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        AppListActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.lv_app_list);
        // Both fake apps are listed. populateItems then creates the row views so they can be read
        // by position.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Zeta comes before Alpha despite alphabetical order, because marked apps are expected at
        // the top.
        View zeta = list.getChildAt(0);
        View alpha = list.getChildAt(1);
        assertEquals("Zeta", text(zeta, R.id.app_label));
        // Zeta's /data/app source gives the third-party label; Alpha's /system/app source gives
        // the system label.
        assertEquals("Third-Party App", text(zeta, R.id.app_category));
        assertTrue(((CheckBox) zeta.findViewById(R.id.app_check)).isChecked());
        assertEquals("System App", text(alpha, R.id.app_category));
        assertFalse(((CheckBox) alpha.findViewById(R.id.app_check)).isChecked());

        ((CheckBox) alpha.findViewById(R.id.app_check)).setChecked(true);
        ((CheckBox) zeta.findViewById(R.id.app_check)).setChecked(false);
        // Pausing writes the checkbox states back. The stale alphabet entry disappears because the
        // saved list is rebuilt from the rows, giving "com.example.alpha;".
        controller.pause();
        assertEquals("com.example.alpha;", prefs().getString("SelectedApps", null));
    }

    @Test
    public void protectionTypeIsSavedFromTheRadioGroup() {
        AppListActivity screen = Robolectric.setupActivity(AppListActivity.class);
        // A radio click saves the type immediately and confirms it with a toast.
        screen.findViewById(R.id.radio_fakecrash).performClick();
        assertEquals("Fake-Crash", prefs().getString("ProtectionType", null));
        assertEquals("Checked apps will give a \"fake\" crash message.", ShadowToast.getTextOfLatestToast());

        // A fresh screen must restore the saved type into the radio group.
        screen = Robolectric.setupActivity(AppListActivity.class);
        assertEquals(R.id.radio_fakecrash,
                screen.<android.widget.RadioGroup>findViewById(R.id.rg_protection_type).getCheckedRadioButtonId());
        screen.findViewById(R.id.radio_authenticate).performClick();
        assertEquals("Authenticate", prefs().getString("ProtectionType", null));
        assertEquals("Checked apps will ask for passcode to unlock apps.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startButtonStartsAndStopsProtection() {
        addLauncherApp("com.example.alpha", "Alpha", "/data/app/alpha.apk");
        prefs().edit().putString("SelectedApps", "com.example.alpha;").commit();
        AppListActivity screen = Robolectric.setupActivity(AppListActivity.class);
        Button start = screen.findViewById(R.id.b_start);

        // First click: the service starts with start_button_clicked, the state is saved as
        // running, and the button switches to its on image.
        start.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrivacyMasterService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("start_button_clicked", false));
        assertEquals("running", prefs().getString("ServiceState", null));
        assertEquals(R.drawable.startbutton_on, shadowOf(start.getBackground()).getCreatedFromResId());
        assertEquals("Marked App is Protected!!!", ShadowToast.getTextOfLatestToast());

        // Second click stops the same service and flips both the state and the image back.
        start.performClick();
        assertEquals(PrivacyMasterService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("stopped", prefs().getString("ServiceState", null));
        assertEquals(R.drawable.startbutton_off, shadowOf(start.getBackground()).getCreatedFromResId());

        ((CheckBox) screen.findViewById(R.id.app_check)).setChecked(false);
        // With the only app unmarked, starting is refused and the user is prompted to mark apps.
        start.performClick();
        assertEquals("Please mark the apps to be protected...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLicenceShowsTheUnlicensedDialog() {
        // Once licensed, the licence is checked again only online with background data on
        prefs().edit().putBoolean("licensed", true).commit();
        Robolectric.setupActivity(AppListActivity.class);
        assertNull(latestDialog());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turning background data on lets the next screen run the check. The check is refused
        // here, so the licensed flag is set to false and the unlicensed dialog appears.
        shadowOf(connectivity).setBackgroundDataSetting(true);
        AppListActivity screen = Robolectric.setupActivity(AppListActivity.class);
        assertFalse(prefs().getBoolean("licensed", true));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The Buy button opens the store page.
        assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(screen).getNextStartedActivity().getDataString());

        // showDialog(1) produces the dialog whose positive button reads Retry.
        screen.showDialog(1);
        dialog = latestDialog();
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Forgetting the shown dialog means the next latestDialog can only be one opened by the
        // Retry click. That click checks again, is refused, and offers Buy.
        ShadowDialog.reset();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Buy", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button finishes the screen. On a fresh screen, cancelling the dialog
        // finishes it as well.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        screen = Robolectric.setupActivity(AppListActivity.class);
        latestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buttonsNavigateAndBackAsksBeforeExit() {
        // Made visible so the buttons are measured and have real widths.
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().visible().get();
        View rate = screen.findViewById(R.id.b_rate);
        // The rate button must take up at least a fifth of its parent's width.
        assertTrue(rate.getWidth() >= ((View) rate.getParent()).getWidth() / 5);
        screen.findViewById(R.id.b_settings).performClick();
        // Short class names start with a dot because these activities share the app's package.
        assertEquals(".SettingsPreferencesActivity", lastStarted());
        screen.findViewById(R.id.b_change_pwd).performClick();
        assertEquals(".ChangePasscode", lastStarted());
        screen.findViewById(R.id.b_more).performClick();
        assertEquals(".MoreAppsGalleryActivity", lastStarted());
        rate.performClick();
        assertEquals(STORE_PAGE, shadowOf(screen).getNextStartedActivity().getDataString());

        // Back does not leave straight away; it raises an "Exit???" dialog. Its negative button
        // just dismisses it and keeps the screen, while its positive button finishes the screen.
        PasscodeJobsTest.pressBack(screen);
        AlertDialog exit = latestDialog();
        assertEquals("Exit???", shadowOf(exit).getMessage().toString());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());
        PasscodeJobsTest.pressBack(screen);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreAppsTapOpensTheStoreLink() {
        MoreAppsGalleryActivity screen = Robolectric.setupActivity(MoreAppsGalleryActivity.class);
        Gallery gallery = screen.findViewById(R.id.gl_more_apps);
        // The adapter must be able to build a view for the first gallery item.
        assertNotNull(gallery.getAdapter().getView(0, null, gallery));
        // Tapping item 0 opens that app's page through its https store link.
        gallery.performItemClick(null, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.Quatetro.Apps.AntiTheftAlarm",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
