/*
 * Drives the settings screens through Robolectric against StandInServers. Each test signs a fresh
 * phone in and reaches SettingActivity from the user screen. It then clicks through to the screen
 * under test and checks both the app's local state (session, preferences, friend table, toasts)
 * and what the servers hold. Results that depend on a server reply are polled with waitFor rather
 * than asserted straight after a click. The helpers here hold the shared navigation and checks,
 * while next, waitFor, newUser, openMe and the rest are inherited from AppTest.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelvolia.xdate.Activity.AboutActivity;
import com.pelvolia.xdate.Activity.AccountSecurityActivity;
import com.pelvolia.xdate.Activity.HtmlActivity;
import com.pelvolia.xdate.Activity.MyNumberActivity;
import com.pelvolia.xdate.Activity.PhoneNumberActivity;
import com.pelvolia.xdate.Activity.SettingActivity;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;
import com.pelvolia.xdate.database.DatabaseService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** Settings (push switch, about, account and security, logout). */
public class SettingsTest extends AppTest {

    @Test
    public void settingsSendThePushSwitchShowAboutAndChangeThePhone() throws Exception {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        Application app = RuntimeEnvironment.getApplication();
        // System notifications are switched off before the settings screen is created, so the
        // screen is expected to show "Turned off" and to send push_set 0 to the server for this
        // user.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingActivity settings = settings(phone);

        // The expected version comes from the installed package info, so the check follows
        // whatever versionName the build carries.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(settings, R.id.setting_version));
        assertEquals("Turned off", text(settings, R.id.setting_notification_email));
        // Polled rather than asserted, because the push setting reaches the server only after the
        // screen's request completes.
        waitFor("push off on the server", () -> profileOf(me).optInt("push_set") == 0);

        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("Version " + version, text(about, R.id.versionname));
        about.findViewById(R.id.terms).performClick();
        HtmlActivity terms = next(about, HtmlActivity.class);
        assertEquals("Terms", text(terms, R.id.title));
        // The Robolectric WebView shadow records the last URL handed to it, which is how the fixed
        // terms address is checked without loading it.
        assertEquals("http://www.sampleapp.example/terms.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        settings.findViewById(R.id.setting_account_security).performClick();
        AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);
        security.findViewById(R.id.phonenumber).performClick();
        MyNumberActivity number = next(security, MyNumberActivity.class);
        // My number shows the stored phone behind a "+1 " prefix.
        assertEquals("+1 " + phone, text(number, R.id.phone));

        String newPhone = newPhone();
        PhoneNumberActivity change = changePhone(number, newPhone);
        ((EditText) change.findViewById(R.id.code)).setText(StandInServers.lastSmsCode(newPhone));
        change.findViewById(R.id.next_button).performClick();
        // The change screen finishes itself once the change is accepted, which is what ends the
        // wait.
        waitFor("the change", change::isFinishing);
        assertEquals(me, StandInServers.userIdOfPhone(newPhone));
        // The servers move the account to the new phone: the old phone no longer maps to any user.
        assertNull(StandInServers.userIdOfPhone(phone));
        // A freshly started My number screen reads the phone again, proving the local copy was
        // updated and not just the screen that made the change.
        assertEquals("+1 " + newPhone, text(start(MyNumberActivity.class), R.id.phone));
    }

    @Test
    public void aWrongCodeForTheNewPhoneChangesNothing() {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        SettingActivity settings = settings(phone);
        settings.findViewById(R.id.setting_account_security).performClick();
        AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);
        security.findViewById(R.id.phonenumber).performClick();
        MyNumberActivity number = next(security, MyNumberActivity.class);

        String newPhone = newPhone();
        PhoneNumberActivity change = changePhone(number, newPhone);
        String code = StandInServers.lastSmsCode(newPhone);
        ((EditText) change.findViewById(R.id.code)).setText(code.equals("0000") ? "1111" : "0000");
        change.findViewById(R.id.next_button).performClick();
        // The refusal toast joins the "update_failed: " prefix to the CODE_NOT_MATCH string.
        String message = "update_failed: " + change.getString(R.string.CODE_NOT_MATCH);
        waitFor("the refusal", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals(me, StandInServers.userIdOfPhone(phone));
        assertNull(StandInServers.userIdOfPhone(newPhone));
        // The locally stored phone is left unchanged too, not just the server mapping.
        assertEquals(phone, PreferenceUtil.getSharedPreference("phone"));
    }

    @Test
    public void logoutClearsSessionDatabaseAndPreferences() {
        String phone = newPhone();
        String me = newUser(phone, "Ann", 2);
        String bob = newUser(newPhone(), "Bob", 1);
        // VIP is set on the server so that vip_status reads 1 after sign-in, giving logout a
        // non-zero value to reset.
        StandInServers.setVip(me, true);
        SettingActivity settings = settings(phone);
        // The session token is captured before logout so the server's token can be shown to have
        // changed afterwards.
        String token = SessionManager.getSessionId();
        // A friend row is stored directly so the emptying of the friend table by logout can be
        // seen.
        MyApplication.getDatabaseService().storeFriend(new Friend(bob, "Bob", "", 1));
        assertTrue(friendRows() > 0);
        assertEquals(1, PreferenceUtil.getIntPreference("vip_status"));

        settings.findViewById(R.id.setting_logout).performClick();
        // Logout first asks for confirmation; only the positive button goes on with it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the logout", settings::isFinishing);

        // After logout the server no longer holds the token the app was using.
        assertNotEquals(token, StandInServers.tokenOf(me));
        assertTrue(CommonUtil.empty(SessionManager.getSessionId()));
        assertEquals(0, friendRows());
        assertEquals("", PreferenceUtil.getSharedPreference("nickname"));
        assertEquals("", PreferenceUtil.getSharedPreference("user_id"));
        assertEquals("", PreferenceUtil.getSharedPreference("phone"));
        assertEquals(0, PreferenceUtil.getIntPreference("vip_status"));
        // Logout must also have opened the sign-in screen.
        signInScreen();
    }

    @Test
    public void deletingTheAccountRemovesItAndSignsOut() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        SettingActivity settings = settings(phone);
        settings.findViewById(R.id.setting_account_security).performClick();
        AccountSecurityActivity security = next(settings, AccountSecurityActivity.class);

        security.findViewById(R.id.deleteaccount).performClick();
        // Delete account opens a plain dialog, not an AlertDialog, so its delete button is found
        // by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_del_account_delete).performClick();
        waitFor("the deletion", () -> StandInServers.userIdOfPhone(phone) == null);
        // The deletion on the server and the local sign-out are awaited separately, as either may
        // land first.
        waitFor("the sign-out", () -> CommonUtil.empty(SessionManager.getSessionId()));
        assertEquals("", PreferenceUtil.getSharedPreference("user_id"));
        signInScreen();
    }

    // ---------------------------------------------------------------- helpers

    private static SettingActivity settings(String phone) {
        // openMe signs the phone in and opens the user screen, whose settings entry leads here.
        com.pelvolia.xdate.Activity.UserActivity user = openMe(phone);
        user.findViewById(R.id.user_setting).performClick();
        return next(user, SettingActivity.class);
    }

    /** Opens the change screen from My number, types the new phone and asks for its code. */
    private static PhoneNumberActivity changePhone(MyNumberActivity number, String newPhone) {
        // The next button on My number opens the change screen.
        number.findViewById(R.id.next_button).performClick();
        PhoneNumberActivity change = next(number, PhoneNumberActivity.class);
        ((EditText) change.findViewById(R.id.phone_number)).setText(newPhone);
        change.findViewById(R.id.code_get).performClick();
        // Returns only once the servers have recorded a code for the new phone, so callers can
        // read it at once.
        waitFor("the SMS code", () -> StandInServers.lastSmsCode(newPhone) != null);
        return change;
    }

    /** The sign-in screen that logout opens, in a new task from the application. */
    private static void signInScreen() {
        // Every queued start is drained, and opened stays true once any of them matched, since
        // later starts could follow the sign-in screen.
        boolean opened = false;
        android.content.Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The component check skips starts without an explicit component.
            opened |= intent.getComponent() != null
                    && SignOrLoginActivity.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue("SignOrLoginActivity was not opened", opened);
    }

    private static long friendRows() {
        DatabaseService db = MyApplication.getDatabaseService();
        // mDatabase is read only between openDatabase and closeDatabase; the finally closes it
        // even when the count throws.
        db.openDatabase();
        try {
            // Counts every row of the friend table, so zero means logout emptied it.
            return DatabaseUtils.queryNumEntries(db.mDatabase, "friend");
        } finally {
            db.closeDatabase();
        }
    }
}
