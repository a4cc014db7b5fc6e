/*
 * Owns the app's XMPP session: it ties the shared XmppConnection wrapper to a
 * ChatConnectionListener and two stanza listeners, and runs connection work serially on a private
 * HandlerThread. start closes any open connection, restarts the worker thread if it has quit, and
 * queues a check that calls initXMPP, which in turn queues connectOpenfire. Only after the
 * connection opens and is authenticated does connectOpenfire enable reconnection, register the
 * custom parsers, attach the listeners, start pinging and run the first conversation load, contact
 * request and presence. stop detaches the listeners, closes the connection and quits the worker
 * thread. A failed first ping or any later ping failure calls start, so the whole sequence reruns.
 */
package com.pelvolia.xdate.IMMessage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.pelvolia.xdate.IMMessage.Listener.IQStanzaListener;
import com.pelvolia.xdate.IMMessage.Listener.MessageStanzaListener;
import com.pelvolia.xdate.IMMessage.Provider.ContactIQProvider;
import com.pelvolia.xdate.IMMessage.Provider.HistoryMessageIQProvider;
import com.pelvolia.xdate.IMMessage.Provider.LastMessageIQProvider;
import com.pelvolia.xdate.IMMessage.Provider.PlainTextElementProvider;
import com.pelvolia.xdate.Manager.AppChatManager;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ping.PingManager;

public class MessageService {
    /**
     * Sent as the num attribute of the contact-list IQ built in MessageUtils.sendContactIQ, which
     * only asks for page 1.
     */
    public static final int NUM_CONTACT_PER_PAGE = 50;

    // for conversation list
    public static final String XMLNS_FRIENDSHIP = "urn:xmpp:friendship";
    /**
     * These element names and namespaces are shared with MessageUtils, which builds IQs and reads
     * extensions from them, and with registerProviders, which maps them to parsers.
     */
    public static final String TAG_LAST_MSG = "lastmsg";
    public static final String TAG_USERID = "userid";
    public static final String TAG_FRIEND = "friend";
    public static final String TAG_CONTACT = "contact";
    public static final String TAG_X = "x";

    /**
     * Child element names read from incoming message extensions by MessageUtils.getChatMessage.
     */
    public static final String TAG_MESSAGE_ID = "messageid";
    public static final String TAG_VOICE_LENGTH = "voice_length";
    public static final String TAG_MSG_TYPE = "msg_type";
    public static final String TAG_MESSAGE_NICK = "sender_nick";
    public static final String TAG_MESSAGE_HEAD = "sender_headimg";
    public static final String TAG_EXT_INFO = "ext-info";

    // for conversation history
    public static final String XMLNS_ARCHIVE = "urn:xmpp:archive";
    public static final String TAG_HISTORY = "history";
    public static final String TAG_UNREAD = "unread";
    public static final String TAG_MSG_UNLOCK = "unlock";
    /**
     * Namespace under which the messageid extension provider is registered.
     */
    public static final String XMLNS_PROPERTY = "urn:xmpp:property";
    private static final String TAG = "MessageService";
    /**
     * Process-wide wrapper from XmppConnection.getInstance; every open, close and presence call
     * goes through it.
     */
    private XmppConnection connection;
    private ChatConnectionListener connectionListener;
    private StanzaListener messageStanzaListener;
    private StanzaListener iqStanzaListener;
    /**
     * Route Message stanzas to messageStanzaListener and IQ stanzas to iqStanzaListener once
     * connectOpenfire attaches them.
     */
    private StanzaTypeFilter messageFilter = new StanzaTypeFilter(Message.class);
    private StanzaTypeFilter iqFilter = new StanzaTypeFilter(IQ.class);
    /**
     * Tasks posted to mHandler run one at a time on this thread, so connection setup and IQ sends
     * stay off the caller's thread and never overlap each other.
     */
    private HandlerThread handlerThread;
    private Context mContext;
    private Handler mHandler;

    public MessageService(Context context) {
        mContext = context;
        initService();
    }

    public void initService() {
        connection = XmppConnection.getInstance();
        connectionListener = new ChatConnectionListener(this);
        messageStanzaListener = new MessageStanzaListener();
        iqStanzaListener = new IQStanzaListener();

        initWorkerThread();
    }

    /**
     * A Java thread cannot be started twice, so after quit a new HandlerThread and a Handler bound
     * to its Looper are created.
     */
    private void initWorkerThread() {
        handlerThread = new HandlerThread("MessageServiceBackend");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public void start() {
        // Any existing session is closed before the queued task decides whether a new connect is
        // needed.
        connection.closeConnection();

        // stop quits the worker thread; rebuilding it here is what lets start be called again
        // after stop.
        if (!handlerThread.isAlive()) {
            initWorkerThread();
        }

        mHandler.post(()->{
            // initXMPP posts once more, so connectOpenfire runs as a later task on this same
            // thread, not inline.
            if (connection.getConnection() == null || !connection.getConnection().isConnected()){
                Log.i(TAG, "Initializing XMPP...");
                initXMPP();
            }
        });

    }

    /**
     * All steps share one try, so if getConnection() is null or a removal throws, the remaining
     * steps, including quitting the worker thread, are skipped and the error is only logged.
     */
    public void stop() {
        Log.e("XdateApp", "stop----------- ");
        try {
            connection.getConnection().removeAsyncStanzaListener(messageStanzaListener);
            connection.getConnection().removeAsyncStanzaListener(iqStanzaListener);
            connection.getConnection().removeConnectionListener(connectionListener);
            connection.closeConnection();
            handlerThread.quit();

        } catch (Exception e) {
            Log.e(TAG, "Error occured on Xmpp connect closing: " + e.getMessage());
        }
    }

    /**
     * Only queues connectOpenfire; ChatConnectionListener.reconnectingIn calls this too. An
     * exception from post is caught and ignored.
     */
    public void initXMPP() {
        try {
            mHandler.post(()->{
                connectOpenfire();
            });
        } catch (Exception e) {

        }
    }



    public StanzaListener getMessageStanzaListener() {
        return messageStanzaListener;
    }



    public StanzaListener getIqStanzaListener() {
        return iqStanzaListener;
    }



    public XmppConnection getConnection() {
        return connection;
    }

    /**
     * Returns early when the wrapper holds no connection object or it is already connected, so an
     * extra queued call does nothing. Setup continues only when openConnection returns true and
     * the connection is authenticated; otherwise nothing is registered and no retry is scheduled
     * here.
     */
    private void connectOpenfire() {
        if(connection.getConnection() == null || connection.getConnection().isConnected() == true){
            return;
        }
        Log.i(TAG, "Opening IM connection");
        if (connection.openConnection()) {
            if (connection.getConnection().isAuthenticated()) {
                enableReconnection();
                registerProviders();
                // Providers are registered before the listeners are attached, so the first custom
                // IQs that reach the listeners are parsed by the app's providers.
                connection.getConnection().addConnectionListener(connectionListener);
                connection.getConnection().addAsyncStanzaListener(messageStanzaListener, messageFilter);
                connection.getConnection().addAsyncStanzaListener(iqStanzaListener, iqFilter);
                initPingServer();
                doInitTask();

            }
        }
    }

    /**
     * Smack's ping interval is in seconds, so the server is pinged every 10 seconds. A failing
     * immediate ping calls start at once, and the registered failure listener calls start on any
     * later ping failure.
     */
    private void initPingServer() {
        PingManager pingManager = PingManager.getInstanceFor(connection.getConnection());
        pingManager.setPingInterval(10);
        try {
            pingManager.pingMyServer();
        } catch (Exception e) {
            Log.e(TAG, "XMPP server is not connected, can not ping.");
            start();
        }
        pingManager.registerPingFailedListener(()->start());
    }

    /**
     * With RANDOM_INCREASING_DELAY Smack waits randomized, growing delays between attempts; each
     * attempt is announced to ChatConnectionListener.reconnectingIn.
     */
    private void enableReconnection() {
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection.getConnection());
        reconnectionManager.enableAutomaticReconnection();
        reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
    }

    /**
     * Runs on every successful login against the static ProviderManager, so each key is cleared
     * before its provider is added again. messageid goes to PlainTextElementProvider, lastmsg and
     * contact to their friendship parsers, and history to the archive parser.
     */
    private void registerProviders() {
        ProviderManager.removeExtensionProvider(TAG_MESSAGE_ID, XMLNS_PROPERTY);
        ProviderManager.addExtensionProvider(TAG_MESSAGE_ID, XMLNS_PROPERTY, new PlainTextElementProvider());

        ProviderManager.removeIQProvider(TAG_LAST_MSG, XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_LAST_MSG, XMLNS_FRIENDSHIP, new LastMessageIQProvider());

        ProviderManager.removeIQProvider(TAG_HISTORY, XMLNS_ARCHIVE);
        ProviderManager.addIQProvider(TAG_HISTORY, XMLNS_ARCHIVE, new HistoryMessageIQProvider());

        ProviderManager.removeIQProvider(TAG_CONTACT, XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_CONTACT, XMLNS_FRIENDSHIP, new ContactIQProvider());
    }

    /**
     * Queues the request on the worker thread; the boolean from MessageUtils.getMessageHistory is
     * dropped and the reply is not awaited here.
     */
    public void getMessageHistory(XMPPConnection connection, String productid) {
        mHandler.post(()->{
            MessageUtils.getMessageHistory(connection, productid);
        });

    }

    public void sendContactIQ(XMPPConnection connection) {
        mHandler.post(()->{
            MessageUtils.sendContactIQ(connection);
        });
    }


    /**
     * Runs on the worker thread after login, which is why sendContactIQ is called directly instead
     * of being posted. It reloads all conversations, logging the count before and after, then
     * requests the contact list and sends online presence.
     */
    public void doInitTask() {
        Log.i(TAG, "Current conversations count: " + AppChatManager.getInstance().getAllConversations().size());
        AppChatManager.getInstance().loadAllConversations();
        Log.i(TAG, "Current conversations count after load: " + AppChatManager.getInstance().getAllConversations().size());

        Log.i(TAG, "Call Contact list IQ");
        MessageUtils.sendContactIQ(getConnection().getConnection());

        if (connection != null){
            connection.sendOnlinePresence();
        }
    }
}
