package com.pelvolia.xdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.pelvolia.xdate.Activity.MainActivity;
import com.pelvolia.xdate.Activity.SignUpActivity;
import com.pelvolia.xdate.Activity.SplashActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;

import standin.StandInServers;

/** What the main screen does at start (version check, position upload) and the unread dot. */
public class HousekeepingTest extends AppTest {

    private static final String XMPP_DOMAIN = "im.chat-service.example";

    /** The version check runs once per app process; each test is a new process. */
    @Before
    public void newProcess() {
        MyApplication.setNewVersionChecked(false);
    }

    @After
    public void noNewVersion() {
        StandInServers.setVersion(null, null, null, null);
    }

    @Test
    public void aReturningUserGetsTheForcedUpgradeAndThePositionUploaded() throws JSONException {
        placeDevice(-0.1276, 51.5072);
        String phone = newPhone();
        String id = newUser(phone, "Adam", 1);
        SignUpActivity signUp = signIn(phone);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(signUp); // the app leaves the screen
        StandInServers.setVersion("2.0", "2.0", "http://downloads.example/xdate.apk", "Please update");

        MainActivity main = next(start(SplashActivity.class), MainActivity.class);
        waitFor("the upgrade dialog", () -> upgradeDialog() != null);
        Dialog upgrade = upgradeDialog();
        assertEquals("Please update", ((android.widget.TextView) upgrade.findViewById(R.id.dialog_app_upgrade_tip)).getText().toString());
        upgrade.onBackPressed();
        assertTrue("a forced upgrade can't be dismissed", upgrade.isShowing());
        upgrade.findViewById(R.id.dialog_app_upgrade_yes).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://downloads.example/xdate.apk", download.getDataString());

        waitFor("the position on the stand-in", () -> profileOf(id).has("position"));
        JSONArray position = profileOf(id).getJSONArray("position");
        assertEquals(-0.1276, position.getDouble(0), 1e-6);
        assertEquals(51.5072, position.getDouble(1), 1e-6);
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAnOptionalUpgradeCanBeDeclined() {
        String phone = newPhone();
        newUser(phone, "Adam", 1);
        signIn(phone);
        start(MainActivity.class);
        waitFor("the version check", MyApplication::isNewVersionChecked);
        assertEquals("the app's own version offers nothing", null, upgradeDialog());

        MyApplication.setNewVersionChecked(false);
        StandInServers.setVersion("1.1", "1.0", "http://downloads.example/xdate.apk", "Something new");
        start(MainActivity.class);
        waitFor("the upgrade dialog", () -> upgradeDialog() != null);
        Dialog upgrade = upgradeDialog();
        upgrade.findViewById(R.id.dialog_app_upgrade_no).performClick();
        waitFor("the dialog gone", () -> !upgrade.isShowing());
    }

    @Test
    public void anIncomingMessageLightsTheChatTabDot() throws Exception {
        String phone = newPhone();
        String meId = newUser(phone, "Adam", 1);
        String bethId = newUser(newPhone(), "Beth" + phone, 2);
        MainActivity main = next(signIn(phone), MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.home_foot_tabs);
        View dot = tabs.getTabAt(0).getCustomView().findViewById(R.id.home_foot_tab_icon_indicator);
        assertEquals(View.GONE, dot.getVisibility());

        XMPPTCPConnection beth = chatAs(bethId);
        try {
            Message hello = new Message(JidCreate.entityBareFrom(meId + "@" + XMPP_DOMAIN), Message.Type.chat);
            hello.setBody("Hello Adam");
            DefaultExtensionElement info = new DefaultExtensionElement("ext-info", "");
            info.setValue("msg_type", "1");
            hello.addExtension(info);
            beth.sendStanza(hello);
            waitFor("the unread dot", () -> dot.getVisibility() == View.VISIBLE);
        } finally {
            beth.disconnect();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The showing upgrade dialog (the one with the upgrade tip), or null. */
    private static Dialog upgradeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_app_upgrade_tip) != null) return d;
        }
        return null;
    }

    /** Another user's chat session on the chat stand-in, as the app's own connection makes it. */
    private static XMPPTCPConnection chatAs(String userId) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userId, StandInServers.imPassword(userId))
                .setHostAddress(InetAddress.getByName(XMPP_DOMAIN))
                .setPort(5222)
                .setXmppDomain(XMPP_DOMAIN)
                .setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false)
                .build());
        connection.connect().login();
        return connection;
    }
}
