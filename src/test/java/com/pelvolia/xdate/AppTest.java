package com.pelvolia.xdate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Manager.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInServers;

/**
 * Base of the app's tests: the stand-in servers run once per JVM (stubs/server); each test gets a fresh
 * Robolectric application, and the app's own static session is dropped before it.
 */
@RunWith(XdateTestRunner.class)
public abstract class AppTest {

    /**
     * Keeps gallery file names distinct within the run.
     */
    private static final AtomicInteger PHOTOS = new AtomicInteger();
    /**
     * The start differs per JVM by nanoTime, e.g. a remainder of 437 gives 437000, so the first
     * phone is 7437001. The largest start, 999000, gives 7999001, still 7 digits.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @Before
    public void dropSession() {
        // Drops the session a previous test left behind.
        SessionManager.deleteSession();
    }

    /** A phone number the stand-in has not seen in this run (7 digits, which the sign-up step accepts). */
    protected static String newPhone() {
        return String.valueOf(7000000 + PHONES.incrementAndGet());
    }

    /** Runs the main looper (where the app's HTTP and chat callbacks land) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 20 s.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Posted main-looper work runs before each check, so callbacks from background threads
            // can change the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked once more after the deadline before the test fails.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                // Gives the app's background threads time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This consumes the recorded start, so a second call returns the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Built from the same intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Creates a complete user on the stand-in; returns its user id. */
    protected static String newUser(String phone, String nickname, int gender) {
        // Every created user has the same birth date; only phone, nickname and gender vary.
        return StandInServers.createUser(phone, "1", nickname, gender, "1995-05-05", "1,2,3,4");
    }

    /**
     * Signs in through the app's own first sign-up step (phone, SMS code from the stand-in, login) and
     * returns that step's activity.
     */
    protected static SignUpActivity signIn(String phone) {
        MyApplication.curFragmentTag = "+1";
        SignUpActivity signUp = start(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        signUp.findViewById(R.id.code_get).performClick();
        // The code is requested asynchronously, so it exists only once StandInServers has recorded
        // it.
        waitFor("the SMS code", () -> StandInServers.lastSmsCode(phone) != null);
        ((EditText) signUp.findViewById(R.id.code)).setText(StandInServers.lastSmsCode(phone));
        signUp.findViewById(R.id.next_button).performClick();
        // An empty session id counts as not signed in.
        waitFor("the session", () -> SessionManager.getSessionId() != null && !SessionManager.getSessionId().isEmpty());
        // Runs work queued with the login reply, so the activity it starts is recorded when the
        // caller calls next.
        shadowOf(Looper.getMainLooper()).idle();
        return signUp;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in, then opens the user's own page (UserActivity) with the avatar button in the Search tab. */
    protected static com.pelvolia.xdate.Activity.UserActivity openMe(String phone) {
        com.pelvolia.xdate.Activity.MainActivity main =
                next(signIn(phone), com.pelvolia.xdate.Activity.MainActivity.class);
        // Clicks the avatar of every SearchFragment found. If there is none, next fails.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelvolia.xdate.Fragment.SearchFragment) {
                f.getView().findViewById(R.id.image).performClick();
            }
        }
        return next(main, com.pelvolia.xdate.Activity.UserActivity.class);
    }

    /**
     * Chooses "Choose from gallery" in the open photo menu and answers the picker the host started
     * as Android would: a result Intent with a file Uri of a real JPEG. Returns the picked file.
     */
    protected static File pickPhoto(Activity host) throws IOException {
        // The photo menu must already be open; it is taken as the latest dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.photo_options_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(host.getCacheDir(), "gallery_" + PHOTOS.incrementAndGet() + ".jpg");
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        image.setRGB(60, 45, 0xff3366);
        ImageIO.write(image, "jpg", photo);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        if (picker == null) fail("no photo picker was started");
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /** Waits until the photo grid shows a photo (a tile with its delete button) in that slot. */
    protected static void waitForPhoto(android.view.ViewGroup grid, int slot) {
        // A slot past the grid's children counts as empty; a visible delete button marks a filled
        // tile.
        waitFor("a photo in slot " + slot, () -> grid.getChildCount() > slot
                && grid.getChildAt(slot).findViewById(R.id.removable_image_delete).getVisibility() == View.VISIBLE);
    }

    /** The user's profile as the stand-in holds it (its home/index reply's "user"). */
    protected static JSONObject profileOf(String userId) {
        try {
            // Reads the profile from the REST endpoint directly, not through the app.
            HttpURLConnection http = (HttpURLConnection) new URL("http://api.sample-host.example/r_v_1/home/index")
                    .openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                // The token goes into the form body as is, without URL encoding.
                out.write(("token=" + StandInServers.tokenOf(userId)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
            }
        } catch (IOException | JSONException e) {
            // Wraps checked exceptions so that tests need not declare them.
            throw new AssertionError(e);
        }
    }

    /**
     * Ends what the test's app process would take with it but this JVM keeps: its chat session
     * (the static connection, still logged in as this test's user), its in-memory conversations
     * and the default event bus with this app's subscribers (a later test's app would get both
     * its own and this one's handlers, e.g. each incoming message counted twice). Pending main-looper
     * work runs first: ButterKnife re-enables clicks, app-wide, from a posted message.
     */
    @org.junit.After
    public void endAppProcess() throws ReflectiveOperationException {
        shadowOf(Looper.getMainLooper()).idle();
        if (com.pelvolia.xdate.MyApplication.getMessageService() != null) {
            com.pelvolia.xdate.MyApplication.getMessageService().stop();
        }
        com.pelvolia.xdate.Manager.AppChatManager.getInstance().clearAllConversations();
        // Clearing EventBus's static defaultInstance makes the next getDefault build an empty bus.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        freshStatics();
    }

    /**
     * The rest of the app's static state, as a new process starts it. Robolectric creates the next
     * test's application (whose onCreate already reads these) before any @Before runs, so this is
     * done here: the chat connection, chats, current user, session and HTTP clients (with this
     * user's token header) of this test; the database helper, still bound to the first test's files;
     * the app-wide 1 s double-tap guard (a video tap late in one test drops the next test's first
     * one); open activities, dialogs, toast, ringtone, list page counters, crash handler chain and
     * the screens' hand-over flags.
     */
    private static void freshStatics() throws ReflectiveOperationException {
        java.lang.reflect.Field helper = com.pelvolia.xdate.database.DatabaseAccess.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        // Closed before it is dropped, so the first test's database files are released.
        if (helper.get(null) != null) ((android.database.sqlite.SQLiteOpenHelper) helper.get(null)).close();
        helper.set(null, null);
        // Replaced with a new, unconnected XmppConnection rather than null.
        setStatic(com.pelvolia.xdate.IMMessage.XmppConnection.class, "instance", new com.pelvolia.xdate.IMMessage.XmppConnection());
        setStatic(com.pelvolia.xdate.Manager.SessionManager.class, "sessionId", null);
        // With 0, the next test's first click passes the 1 s guard at once.
        setStatic(com.pelvolia.xdate.Utils.OnClickUtils.class, "lastClickTime", 0L);
        for (Class<?> c : new Class<?>[]{com.pelvolia.xdate.Manager.AppChatManager.class,
                com.pelvolia.xdate.callback.UserInfoHolder.class, com.pelvolia.xdate.network.NetworkService.class,
                com.pelvolia.xdate.network.NetworkServiceFile.class, com.pelvolia.xdate.Base.AppManager.class}) {
            // Each of these singletons held this test's user, chats or clients.
            setStatic(c, "instance", null);
        }
        setStatic(com.pelvolia.xdate.Utils.VideoPlayer.class, "myMediaPlayer", null);
        setStatic(com.pelvolia.xdate.Utils.ToastUtil.class, "mToast", null);
        setStatic(com.pelvolia.xdate.DialogUtils.DialogUtil.class, "dialog", null);
        freshAudioDevice();
        for (Class<?> c : new Class<?>[]{com.pelvolia.xdate.Fragment.SearchFragment.class,
                com.pelvolia.xdate.Fragment.VisitorsFragment.class, com.pelvolia.xdate.Fragment.MyLikeFragment.class,
                com.pelvolia.xdate.Fragment.LikeMeFragment.class, com.pelvolia.xdate.Fragment.MatchesFragment.class,
                com.pelvolia.xdate.Activity.BlockListActivity.class}) {
            setStatic(c, "mCurrentCounter", 0);
        }
        com.pelvolia.xdate.Manager.ProfileCompleter.incompleteItems.clear();
        // The installed flag, the stored handler and the JVM-wide default handler are all cleared.
        // Otherwise the next install would chain onto this test's handler.
        setStatic(com.pelvolia.xdate.Utils.crash.Cockroach.class, "sInstalled", false);
        setStatic(com.pelvolia.xdate.Utils.crash.Cockroach.class, "sExceptionHandler", null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // These are reset to empty strings, not null.
        MyApplication.uid = MyApplication.friendnick = MyApplication.friendavater = MyApplication.message = "";
        MyApplication.getanswer = 0;
        MyApplication.islike = MyApplication.islike1 = MyApplication.islike2 = MyApplication.islike3 = false;
        MyApplication.remove = MyApplication.remove1 = MyApplication.remove2 = MyApplication.remove3 = false;
        MyApplication.remove4 = MyApplication.remove5 = MyApplication.isshowvoice = MyApplication.isfilter = false;
        MyApplication.dialogLoading = null;
        MyApplication.friend_List = new java.util.ArrayList<>();
        MyApplication.curFragmentTag = "+1";
        MyApplication.networkCon = true;
        MyApplication.setNewVersionChecked(false);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField sees only the class's own fields. A renamed field throws here, in every
        // test's teardown.
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The device's position fix (GPS on, location permission granted), as the app's location manager finds it. */
    protected static void placeDevice(double lng, double lat) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Granted on the application, so every activity's permission check sees them.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager =
                (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled and given a fix on the same GPS provider.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * A new process's voice recorder and player: the app keeps them in static singletons that hold
     * the files folder of the test that made them, while Robolectric gives every test a new folder.
     */
    protected static void freshAudioDevice() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{com.pelvolia.xdate.DialogUtils.SimpleAudioRecorder.class,
                com.pelvolia.xdate.DialogUtils.SimpleAudioPlayer.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Holds the record button (view with an OnTouch recorder) for the given time and lets it go,
     * as the user would. Robolectric's MediaRecorder writes no sound, so the microphone's bytes
     * are put in the app's recording file meanwhile; the recorder times the clip by the wall
     * clock (the app's code is not on Robolectric's clock), so the hold lasts that long for real.
     * Returns the recorded bytes.
     */
    protected static byte[] holdToRecord(View button, long millis) throws IOException {
        // Both events share this down time; the up event gets its own event time.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        button.dispatchTouchEvent(down);
        // The bytes start with the AMR header text and carry the hold time, e.g. 1500 gives
        // "#!AMR\n1500", so each hold returns different bytes.
        byte[] sound = ("#!AMR\n" + millis).getBytes(StandardCharsets.US_ASCII);
        File file = com.pelvolia.xdate.Utils.FileUtils.getLocalFile(
                com.pelvolia.xdate.DialogUtils.SimpleAudioRecorder.AUDIO_FILE_NAME, button.getContext());
        // Written between the press and the release.
        java.nio.file.Files.write(file.toPath(), sound);
        long start = System.currentTimeMillis();
        // waitFor keeps the main looper running during the hold.
        waitFor("the recording time", () -> System.currentTimeMillis() - start >= millis);
        MotionEvent up = MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0);
        button.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        return sound;
    }
}
