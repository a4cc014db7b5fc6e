/*
 * Reacts to Smack connection events on behalf of a MessageService; most callbacks only log. On a
 * stream conflict it detaches the service's two stanza listeners and itself from the current
 * connection, then switches off Smack's automatic reconnection for it. When Smack announces a
 * scheduled reconnect, it does the same detach and then asks the service to queue a fresh connect
 * on its worker thread. All connection access goes through the service's XmppConnection wrapper.
 */
package com.pelvolia.xdate.IMMessage;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;

public class ChatConnectionListener implements ConnectionListener {
    private static final String TAG = "XmppConnectionListener";
    /**
     * Owning service; supplies the connection wrapper and the two stanza listeners that
     * resetConnection removes.
     */
    private MessageService service;

    public ChatConnectionListener(MessageService messageService) {
        service = messageService;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "Xmpp connection is connected.");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean b) {

    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "Xmpp connection closed.");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "Xmpp connection closed on error: " + e.getMessage());
        // A stream conflict means the server closed this session; automatic reconnection is turned
        // off so the two sessions do not keep displacing each other. A null message is not a conflict.
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            resetConnection();
            // resetConnection leaves the wrapper's connection in place, so this disables
            // reconnection on the same connection the listeners were just removed from.
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(service.getConnection().getConnection());
            reconnectionManager.disableAutomaticReconnection();
            Log.i(TAG, "stream:error (conflict)" + e.getMessage());
        }
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "Xmpp connection reconnect successfully.");
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i(TAG, "Xmpp connection will be reconnected in " + seconds + " seconds.");
        // connectOpenfire adds this listener and both stanza listeners after a successful login,
        // so they are removed before initXMPP queues that work again.
        resetConnection();
        service.initXMPP();
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.i(TAG, "Xmpp connection reconnect failed.");
    }

    /**
     * No-op when the wrapper has no connection object yet; otherwise removes the message listener,
     * the IQ listener and this listener, in that order.
     */
    private void resetConnection() {
        if (service.getConnection().getConnection() != null) {
            service.getConnection().getConnection().removeAsyncStanzaListener(service.getMessageStanzaListener());
            service.getConnection().getConnection().removeAsyncStanzaListener(service.getIqStanzaListener());
            service.getConnection().getConnection().removeConnectionListener(this);
        }
    }
}
