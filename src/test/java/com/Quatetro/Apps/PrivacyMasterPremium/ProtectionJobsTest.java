/*
 * Robolectric tests for the protection side: PrivacyMasterService and the ProtectionCheckTask it
 * starts, the lock and fake-crash screens the task opens, the boot, screen-off and widget
 * broadcasts, and the widget image. The ActivityManager shadow is given one running task that sets
 * the foreground package, and services are created, started and destroyed through
 * ServiceController. The real background task keeps polling while awaitStartedActivity idles the
 * main looper so that its progress callbacks can run. Each test unlocks the widget first;
 * afterwards taskRunning is cleared and every task the test began is awaited, so no poller
 * outlives its test.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.prefs;
import static com.Quatetro.Apps.PrivacyMasterPremium.PasscodeJobsTest.setPasscode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 16, 18 and 19: the protection service and its task, lock screen, fake crash, receivers, widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProtectionJobsTest.ProviderUpdateShadow.class)
public class ProtectionJobsTest {

    /** Robolectric leaves updates by provider undone: hand them to each of the provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdateShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider's widget ids and sends the views to each one, so widgets made
            // by createWidget receive provider-wide updates.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every task a started service created, kept so that stopTheTasks can wait for each one.
     */
    final List<ProtectionCheckTask> tasks = new ArrayList<>();

    @Before
    public void unlockTheWidget() {
        // Every test starts from the provider's unlockWidget call, so widget images begin in the
        // same state.
        new PrivacyMasterWidgetProvider().unlockWidget(app);
    }

    @After
    public void stopTheTasks() throws Exception {
        // Clearing the flag lets each polling loop end within one interval.
        PrivacyMasterService.taskRunning = false;
        for (ProtectionCheckTask task : tasks) {
            // A null entry means the service stopped before creating a task. A PENDING task never
            // ran, so get would only time out; both cases are skipped. Every other task gets five
            // seconds to finish, or the test fails.
            if (task != null && task.getStatus() != AsyncTask.Status.PENDING) {
                task.get(5, TimeUnit.SECONDS);
            }
        }
    }

    void foreground(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // A single running task whose top activity carries the given package, which is what the
        // protection task reads as the foreground app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    ServiceController<PrivacyMasterService> startService(Intent intent) {
        // Creates the service and delivers one start command with start id 1. The screen-off test
        // later sends start id 2 to the same service.
        ServiceController<PrivacyMasterService> controller =
                Robolectric.buildService(PrivacyMasterService.class, intent).create().startCommand(0, 1);
        // checkTask can be null when the service stops itself; stopTheTasks allows for that.
        tasks.add(controller.get().checkTask);
        return controller;
    }

    /** Waits for the task to start an activity and returns its intent, or null. */
    Intent awaitStartedActivity(long millis) throws InterruptedException {
        // Checks every 100 ms until the budget is used up; 3000 ms allows up to 31 checks. Idling
        // first runs any onProgressUpdate the background task has posted, and that is where the
        // activities get started.
        for (long waited = 0; waited <= millis; waited += 100) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    ServiceController<PrivacyMasterService> startProtection() {
        // The extra the app list's start button sends.
        return startService(new Intent().putExtra("start_button_clicked", true));
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to receivers before the test looks for its effects.
        ShadowLooper.idleMainLooper();
    }

    int createWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(PrivacyMasterWidgetProvider.class,
                R.layout.widget_layout);
    }

    /** What the app sees when it asks whether its service runs. */
    static void serviceIsRunning(Context context) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        // Reported as a running service of this app, which the widget update checks.
        service.service = new ComponentName(context, PrivacyMasterService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));
    }

    int widgetImage(int widgetId) {
        ImageView image = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // The widget's root view is an ImageView. The resource its drawable was created from tells
        // the locked image from the unlocked one.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    void installApp(String packageName) {
        // Giving the package an icon lets the lock screen show one.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
    }

    @Test
    public void serviceProtectsOnlyWithAPasscode() {
        // Without a passcode the service stops itself and no polling starts.
        ServiceController<PrivacyMasterService> controller = startProtection();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(PrivacyMasterService.taskRunning);

        setPasscode();
        // A stale unlocked entry, which a protected start must clear.
        prefs().edit().putString("UnlockedAppsList", "com.example.alpha;").commit();
        foreground("com.example.home");
        int widget = createWidget();
        controller = startProtection();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(PrivacyMasterService.taskRunning);
        assertEquals("", prefs().getString("UnlockedAppsList", null));
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // The widget switches to its locked image once protection runs.
        assertEquals(R.drawable.icon_widgetlocked, widgetImage(widget));

        prefs().edit().putString("ServiceState", "running").commit();
        // Destroyed while the state says running, the service asks to be started again with
        // force_button_start.
        controller.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertTrue(restart.getBooleanExtra("force_button_start", false));

        prefs().edit().putString("ServiceState", "stopped").commit();
        PasscodeJobsTest.settings().edit().putBoolean("notification", false).commit();
        // The anti-theft start, with notifications turned off, runs without a foreground
        // notification. It also adds the system settings package to the selected list and turns
        // autorun on.
        controller = startService(new Intent().putExtra("anti-theft", true));
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertTrue(prefs().getString("SelectedApps", "").contains("com.android.settings;"));
        assertTrue(PasscodeJobsTest.settings().getBoolean("autorun", false));
        // Destroyed while the state says stopped, the service ends the task, unlocks the widget
        // and starts no replacement.
        controller.destroy();
        assertFalse(PrivacyMasterService.taskRunning);
        assertEquals(R.drawable.icon_widgetunlocked, widgetImage(widget));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockScreenUnlocksAProtectedApp() throws Exception {
        setPasscode();
        installApp("com.example.alpha");
        // Alpha is the second entry, so the list match must work beyond the first entry.
        prefs().edit().putString("SelectedApps", "com.example.beta;com.example.alpha;").commit();
        foreground("com.example.alpha");
        startProtection();

        // The first poll already sees alpha in front, so the lock screen should open within about
        // half a second; three seconds leaves a margin.
        Intent lock = awaitStartedActivity(3000);
        assertEquals(AuthenticationActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.alpha", lock.getStringExtra("ProtectedAppPkg"));
        assertEquals("service", lock.getStringExtra("Initiater"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, lock).setup().get();
        // Opened by the service, the lock screen shows the locked label and hides the
        // forgot-passcode link.
        assertEquals(View.VISIBLE, screen.lockedLabel.getVisibility());
        assertEquals(View.INVISIBLE, screen.forgotPasscodeLabel.getVisibility());
        assertNotNull(screen.appIcon.getDrawable());
        screen.passcodeField.setText("1234");
        screen.enterButton.performClick();
        // A correct passcode appends the package to the unlocked list in the same "pkg;" form the
        // task checks.
        assertEquals("com.example.alpha;", prefs().getString("UnlockedAppsList", null));
        assertTrue(screen.isFinishing());
        // Cleared so only starts after the unlock are counted.
        shadowOf(app).clearNextStartedActivities();

        foreground("com.example.other");
        // 700 ms spans more than one poll, so the change is seen. The other app is not selected,
        // so nothing opens.
        assertNull(awaitStartedActivity(700));
        foreground("com.example.alpha");
        // Alpha is new on top again but now unlocked, so it stays open.
        assertNull(awaitStartedActivity(1200));
    }

    @Test
    public void fakeCrashNamesTheApp() throws Exception {
        setPasscode();
        prefs().edit().putString("SelectedApps", "com.example.alpha;")
                .putString("ProtectionType", "Fake-Crash").commit();
        foreground("com.example.alpha");
        startProtection();
        Intent crash = awaitStartedActivity(3000);
        assertEquals(DialogActivity.class.getName(), crash.getComponent().getClassName());
        // The home intent from goToHomeScreen is still queued after the dialog intent has been
        // taken.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, crash).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Alpha has no installed app in this test, and the expected message shows "(unknown)"
        // before the package name.
        assertEquals("The application (unknown) (com.example.alpha) has stopped unexpectedly.",
                shadowOf(dialog).getMessage().toString());
        // The neutral button closes the crash screen, and Back closes it too.
        AppListJobsTest.click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(DialogActivity.class, crash).setup().get();
        PasscodeJobsTest.pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenOffClearsTheUnlockedList() {
        setPasscode();
        foreground("com.example.home");
        ServiceController<PrivacyMasterService> controller = startService(new Intent());
        prefs().edit().putString("UnlockedAppsList", "com.example.alpha;").commit();

        // Screen-off leads to a service start carrying screen_state false, which is fed back to
        // the service here as start id 2.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent screenState = shadowOf(app).getNextStartedService();
        assertFalse(screenState.getBooleanExtra("screen_state", true));
        controller.withIntent(screenState).startCommand(0, 2);
        // That start empties the unlocked list, so every selected app locks again at its next
        // appearance.
        assertEquals("", prefs().getString("UnlockedAppsList", null));
    }

    @Test
    public void bootStartsProtectionOnlyWithAutorun() {
        // Without autorun, boot starts nothing.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        PasscodeJobsTest.settings().edit().putBoolean("autorun", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With autorun, boot starts the service with boot_start and records the state as running.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("boot_start", false));
        assertEquals("running", prefs().getString("ServiceState", null));
    }

    @Test
    public void widgetTapLocksAndOpensTheLockScreen() {
        // Action string spelled exactly as the provider expects it.
        Intent tap = new Intent(app, PrivacyMasterWidgetProvider.class).setAction("ActionRecieverWidget");
        int widget = createWidget();
        broadcast(tap);
        // Taps are refused until the app is licensed, and then until a passcode exists.
        assertEquals("Application License not yet verified.", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("licensed", true).commit();
        broadcast(tap);
        assertEquals("Please set passcode to Start.", ShadowToast.getTextOfLatestToast());

        setPasscode();
        broadcast(tap);
        // The third tap locks: it starts the service with widget_button_locked, records running
        // and switches to the locked image.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("widget_button_locked", false));
        assertEquals("running", prefs().getString("ServiceState", null));
        assertEquals(R.drawable.icon_widgetlocked, widgetImage(widget));

        broadcast(tap);
        // Tapping while locked opens the lock screen marked as coming from the widget, and starts
        // no service.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("widget", lock.getStringExtra("Initiater"));
        assertNull(shadowOf(app).getNextStartedService());

        // Unlock from the widget (job 19)
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, lock).setup().get();
        screen.passcodeField.setText("1234");
        screen.enterButton.performClick();
        // Unlocking from the widget stops the service, records stopped and shows the unlocked
        // image, instead of opening an app.
        assertEquals(PrivacyMasterService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("stopped", prefs().getString("ServiceState", null));
        assertEquals(R.drawable.icon_widgetunlocked, widgetImage(widget));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void widgetUpdateShowsTheServiceState() {
        setPasscode();
        prefs().edit().putBoolean("licensed", true).commit();
        serviceIsRunning(app);
        // createWidget runs the provider's update, which finds the service running and shows the
        // locked image.
        assertEquals(R.drawable.icon_widgetlocked, widgetImage(createWidget()));
    }
}
