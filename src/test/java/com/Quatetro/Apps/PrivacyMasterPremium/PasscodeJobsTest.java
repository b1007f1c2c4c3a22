/*
 * Robolectric tests for the passcode screens: the first-launch router, setting a passcode,
 * unlocking with the keypad, and recovering through the security question. The static helpers read
 * the app's preference file and the default settings, store a known passcode, press Back, and name
 * the last started activity. AppListJobsTest and ProtectionJobsTest import these helpers, so
 * changes to them affect all three test classes.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: first launch, set / change passcode, unlock the app, forgot passcode. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {

    static SharedPreferences prefs() {
        // Same file name that ProtectionCheckTask opens, so values written here are the ones the
        // protection code reads. Mode 0 is private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrivacyMasterPrefsFileName", 0);
    }

    /** The class (or action) of the last activity that the app asked to start, or null; forgets the others. */
    static String lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing means a later call sees only activities started after this one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Intents without a component, such as the home intent, are reported by their action.
        // Short names of classes in the same package start with a dot.
        return last == null ? null
                : last.getComponent() == null ? last.getAction() : last.getComponent().getShortClassName();
    }

    static SharedPreferences settings() {
        // Default preferences, where the tests read and write keys such as autorun and
        // notification.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void pressBack(Activity screen) {
        // Calls the activity's onKeyDown directly with a Back press, bypassing window key
        // dispatch.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static void setPasscode() {
        // Stores passcode 1234, question "Pet?" and answer "Rex", the values the unlock and
        // recovery tests type.
        prefs().edit().putString("passcode", "1234").putString("security_question", "Pet?")
                .putString("security_answer", "Rex").commit();
    }

    @Test
    public void firstLaunchRoutesByPasscodeAndOtherEdition() {
        // With no passcode stored, first launch routes to the passcode setup screen and finishes.
        Activity first = Robolectric.setupActivity(LoadFirstActivity.class);
        assertEquals(".ChangePasscode", lastStarted());
        assertTrue(first.isFinishing());

        setPasscode();
        Robolectric.setupActivity(LoadFirstActivity.class);
        assertEquals(".AuthenticationActivity", lastStarted());

        // Once another edition's package is installed, the router starts nothing, finishes, and
        // asks for the other version to be uninstalled.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.Quatetro.Apps.MasterAppPrivacy";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        first = Robolectric.setupActivity(LoadFirstActivity.class);
        assertNull(lastStarted());
        assertTrue(first.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Uninstall other versions"));
    }

    @Test
    public void changePasscodeEnablesFieldsStepByStepAndSaves() {
        ChangePasscode screen = Robolectric.setupActivity(ChangePasscode.class);
        // Three digits leave the confirm field disabled; four digits enable it.
        screen.newPasscodeField.setText("123");
        assertFalse(screen.confirmPasscodeField.isEnabled());
        screen.newPasscodeField.setText("1234");
        assertTrue(screen.confirmPasscodeField.isEnabled());
        // A confirmation that differs from the passcode keeps the question field disabled.
        screen.confirmPasscodeField.setText("1243");
        assertFalse(screen.securityQuestionField.isEnabled());
        screen.confirmPasscodeField.setText("1234");
        assertTrue(screen.securityQuestionField.isEnabled());
        assertFalse(screen.securityAnswerField.isEnabled());
        screen.securityQuestionField.setText("Pet?");
        assertTrue(screen.securityAnswerField.isEnabled());
        assertFalse(screen.saveButton.isEnabled());
        screen.securityAnswerField.setText("Rex");
        assertTrue(screen.saveButton.isEnabled());

        // Saving stores all three values, opens the app list and finishes.
        screen.saveButton.performClick();
        assertEquals("1234", prefs().getString("passcode", null));
        assertEquals("Pet?", prefs().getString("security_question", null));
        assertEquals("Rex", prefs().getString("security_answer", null));
        assertEquals(".AppListActivity", lastStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockTheAppWithTheKeypad() {
        setPasscode();
        AuthenticationActivity screen = Robolectric.setupActivity(AuthenticationActivity.class);
        // A single wrong digit is rejected on Enter; backspace then empties the field.
        screen.findViewById(R.id.num_9).performClick();
        screen.enterButton.performClick();
        assertEquals("Invalid Passcode!!!", ShadowToast.getTextOfLatestToast());
        screen.backspaceButton.performClick();
        assertEquals("", screen.passcodeField.getText().toString());

        screen.forgotPasscodeLabel.performClick();
        assertEquals(".ForgotPasscode", lastStarted());
        // Both the close button and Back send the user home through an ACTION_MAIN intent rather
        // than into the app.
        screen.closeButton.performClick();
        assertEquals(Intent.ACTION_MAIN, lastStarted());
        pressBack(screen);
        assertEquals(Intent.ACTION_MAIN, lastStarted());

        // The keypad appends digits in click order, building 1234.
        for (int id : new int[] {R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4}) {
            screen.findViewById(id).performClick();
        }
        assertEquals("1234", screen.passcodeField.getText().toString());
        screen.enterButton.performClick();
        assertEquals(".AppListActivity", lastStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasscodeAsksTheStoredQuestion() {
        setPasscode();
        ForgotPasscode screen = Robolectric.setupActivity(ForgotPasscode.class);
        assertEquals("Pet?", ((TextView) screen.findViewById(R.id.et_security_quest)).getText().toString());
        EditText answer = screen.findViewById(R.id.et_security_answer);
        answer.setText("Cat");
        screen.enterButton.performClick();
        assertEquals("Sorry! Ur answer doesn't match...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Lower-case "rex" is accepted against the stored "Rex", so the answer check ignores case.
        answer.setText("rex");
        screen.enterButton.performClick();
        assertEquals(".ChangePasscode", lastStarted());
        assertTrue(screen.isFinishing());

        screen = Robolectric.setupActivity(ForgotPasscode.class);
        // Back from the recovery screen returns to the lock screen.
        pressBack(screen);
        assertEquals(".AuthenticationActivity", lastStarted());
    }
}
