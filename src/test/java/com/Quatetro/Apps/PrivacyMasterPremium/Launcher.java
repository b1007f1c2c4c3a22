/*
 * A single test that asks the package manager which activity answers a MAIN/LAUNCHER intent
 * limited to this package, then builds that activity through Robolectric's full setup with the
 * same intent. It prints the first activity the entry screen forwards to, or the entry screen
 * itself if it forwards nowhere. It asserts nothing, so only an exception while resolving or
 * starting fails it.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the launcher's part under Robolectric, the app's host here.
 * Resolves the manifest's MAIN/LAUNCHER activity, starts it and prints the screen the app opens.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        // The class is loaded by the name from the resolved entry. A manifest entry whose class is
        // missing, or is not an Activity, fails here.
        Activity start = (Activity) Robolectric.buildActivity(
                        Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Null means the entry activity started nothing during setup, so it is itself the screen
        // shown.
        Intent opened = shadowOf(start).getNextStartedActivity();
        System.out.println("Started " + launcher.activityInfo.name);
        System.out.println("The app opens: " + (opened == null ? start.getClass().getName()
                : opened.getComponent().getClassName()));
    }
}
