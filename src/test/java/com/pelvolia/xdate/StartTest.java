/*
 * Tests app start-up under Robolectric: the splash routes by the stored session, and the home
 * screen's three tabs each show their own fragment. The location request follows the permission
 * rationale state, and the application's database lists places. AppTest supplies start, next,
 * signIn and user creation. printScreen prints each first screen's visible texts to standard
 * output.
 */
package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SignOrLoginActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Activity.SplashActivity;
import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.Fragment.ChatFragment;
import com.pelvolia.xdate.Fragment.LikeFragment;
import com.pelvolia.xdate.Fragment.SearchFragment;
import com.pelvolia.xdate.location.LocalLocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher routes on the stored session; the application and its home screen start. */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        // With no signed-in user, the splash must start the sign-in choice screen and finish
        // itself.
        SplashActivity splash = start(SplashActivity.class);
        printScreen(next(splash, SignOrLoginActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignedInUserIsSentToMainAndNextStartGoesStraightThere() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        // Signing in once stores the session that the next splash start finds.
        SignUpActivity signUp = signIn(phone);
        next(signUp, MainActivity.class);

        // This second start through the splash goes straight to Main, with no sign-in in between.
        SplashActivity splash = start(SplashActivity.class);
        MainActivity main = next(splash, MainActivity.class);
        printScreen(main);

        // Main opens on Search; each of the three tabs shows its own fragment.
        TabLayout tabs = main.findViewById(R.id.home_foot_tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab position 1, the middle one, is selected first.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertShown(main, SearchFragment.class);
        tabs.getTabAt(0).select();
        // The looper is idled after each selection, so the fragment switch has run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, ChatFragment.class);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, LikeFragment.class);
    }

    @Test
    public void locationRefusedOnceIsAskedAgainAndRefusedForGoodOffersTheSettings() {
        String phone = newPhone();
        newUser(phone, "Ann", 2);
        Application app = RuntimeEnvironment.getApplication();
        // GPS is reported enabled before the first start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // On first start Main requests fine location.
        assertTrue("first start", asksForLocation(next(signIn(phone), MainActivity.class)));

        // A rationale of true stands for refused once, so the next start asks again.
        locationRationale(app, true);
        assertTrue("refused once", asksForLocation(next(start(SplashActivity.class), MainActivity.class)));

        locationRationale(app, false);
        // A rationale of false after an earlier request means refused for good. No request is
        // made; a dialog explains instead.
        assertFalse("refused for good", asksForLocation(next(start(SplashActivity.class), MainActivity.class)));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Allow Xdate access to your location?", message.getText().toString());
    }

    @Test
    public void theApplicationInstallsItsDatabaseAndListsCountriesAndStates() {
        // The application must have created its database file by the time the test runs.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("sugard.db").exists());
        LocalLocationManager places = MyApplication.getLocationManager();
        LocationNode uk = null;
        // The last country named United Kingdom wins; if none is found, uk stays null and the next
        // loop throws.
        for (LocationNode country : places.getAllCountries(false)) {
            if ("United Kingdom".equals(country.name)) uk = country;
        }
        List<String> states = new ArrayList<>();
        for (LocationNode state : places.getAllStateOrCities(uk.id, "state", false)) states.add(state.name);
        // The states come back in this order and no others.
        assertEquals(Arrays.asList("England", "Scotland"), states);
    }

    /** Whether the system can still ask for location (refused once) or not (refused for good). */
    private static void locationRationale(Application app, boolean show) {
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) {
            // Both location permissions get the same rationale answer.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    private static boolean asksForLocation(MainActivity main) {
        // Null when Main made no permission request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        return asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Each fragment must be visible exactly when it is of the given type; the class name
            // labels a failure.
            assertEquals(fragment.getClass().getSimpleName(), type.isInstance(fragment), fragment.isVisible());
        }
    }

    /** What README's run command shows: the first screen's name and the texts it shows. */
    private static void printScreen(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + " " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with non-empty text are collected, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
