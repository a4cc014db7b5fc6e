/*
 * Holds the app's single XMPP connection to a fixed host on port 5222. getConnection builds the
 * TCP connection lazily, and openConnection connects it and logs in with credentials stored in
 * preferences. sendOnlinePresence announces availability, which login does not do on its own. A
 * failure in openConnection, or a call to closeConnection, sets the field back to null, so the
 * next getConnection builds a fresh connection.
 */
package com.pelvolia.xdate.IMMessage;

import android.util.Log;

import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppConnection {
    private static final String TAG = "XmppConnection";

    public static final String XMPP_DOMAIN = "im.chat-service.example";

    private static final String SERVER_HOST = "im.chat-service.example";
    private static final String SERVER_NAME = "chatserver";
    private static final int SERVER_PORT = 5222;


    /**
     * Created eagerly when the class loads; every caller shares this one instance and its
     * connection.
     */
    private static XmppConnection instance = new XmppConnection();

    public static XmppConnection getInstance(){
        return instance;
    }

    private AbstractXMPPConnection connection = null;

    /**
     * Synchronized so concurrent callers build at most one connection. If building fails, the
     * error is logged and null is returned.
     */
    public synchronized AbstractXMPPConnection getConnection(){
        if(connection==null){
            try{
                createConnection();
            } catch (Exception e) {
               Log.e(TAG, "Create xmpp connection failed.", e);
            }
        }

        return connection;
    }

    private void createConnection() throws UnknownHostException, XmppStringprepException {

        SmackConfiguration.DEBUG = false;

        // The host name is resolved through DNS here, which can throw UnknownHostException. TLS is
        // required, and automatic presence is off, so sendOnlinePresence must be called after
        // login.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getByName(SERVER_HOST))
                .setPort(SERVER_PORT)
                .setXmppDomain(XMPP_DOMAIN)
                .setResource("android")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false)
                .setCompressionEnabled(false)
                .setDebuggerEnabled(false)
                .build();


       connection = new XMPPTCPConnection(config);
       // A reply not received within 10000 ms (10 seconds) makes the waiting call fail with a
       // timeout.
       connection.setPacketReplyTimeout(10000);
    }

    public boolean openConnection(){

        try{
            // If getConnection returned null, this call throws inside the try, so the catch clears
            // the field and false is returned.
            getConnection().connect();

            // Login is attempted only when both the user_id and im preferences are non-empty.
            // Otherwise the method returns true with the connection open but not logged in.
            if(!CommonUtil.empty(PreferenceUtil.getSharedPreference("user_id")) && !CommonUtil.empty(PreferenceUtil.getSharedPreference("im"))){
                return login(PreferenceUtil.getSharedPreference("user_id"), PreferenceUtil.getSharedPreference("im"));
            }

            return true;
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "Open connection failed: " + e.getMessage());
            connection = null;
        }

        return false;
    }

    public boolean login(String userName, String password){
        try {
            // Returns false without connecting when no connection exists; login failures are
            // logged and also return false.
            if(connection==null){
                return false;
            }
            connection.login(userName, password);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Xmpp Login failed, user: " + userName, e);
        }
        return false;
    }

    public void closeConnection() {
        Log.i("测试打印日志：", "XMPP Connection is closed!-----------");
        try{
            if(connection!=null){
                if(connection.isConnected()){
                    connection.disconnect();
                }

                // The field is cleared even when the connection was not connected, so the next
                // getConnection rebuilds it.
                connection = null;
            }

            Log.i(TAG, "XMPP Connection is closed!");
        }catch(Exception e){

        }
    }

    public void sendOnlinePresence(){
        // Does nothing when there is no connection; send errors are logged, not thrown.
        if(connection!=null){
            try{
                Log.i(TAG, "Sending online presence.");
                Presence presence = new Presence(Presence.Type.available);
                connection.sendStanza(presence);
            }catch(Exception e){
                Log.e(TAG, "Send online presence failed.", e);
            }
        }
    }
}
