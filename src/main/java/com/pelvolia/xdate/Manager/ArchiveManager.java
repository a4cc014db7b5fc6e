/*
 * Runs local message-database writes on a dedicated background HandlerThread, so store and
 * mark-read calls return at once and the writes run one at a time in the order they were posted.
 * The mark-read methods also send a read receipt over XMPP straight away on the caller's thread,
 * without waiting for the database write. onDestroy quits the thread's looper, after which posted
 * work no longer runs.
 */
package com.pelvolia.xdate.Manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.IMMessage.MessageUtils;
import com.pelvolia.xdate.IMMessage.XmppConnection;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.CommonUtil;

public class ArchiveManager {
    private Context mContext;
    private Handler mHandler;
    private HandlerThread handlerThread;

    public ArchiveManager(Context context){
        this.mContext = context;
        handlerThread = new HandlerThread("ArchiveManagerThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Messages that are null, or whose text is empty, are not stored.
     */
    public void storeMessage(final ChatMessage message){
        if(message != null && !CommonUtil.empty(message.getMessage())){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getDatabaseService().storeMessage(message);
                }
            });
        }
    }

    public void markAllMessageAsRead(final String friendID){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.getDatabaseService().markReadForUser(friendID);
            }
        });
        // Sends the receipt with a null message ID, unlike markMessageAsRead, which passes a
        // specific ID.
        MessageUtils.markMessageAsRead(XmppConnection.getInstance().getConnection(), friendID, null);
    }

    public void markMessageAsRead(final String friendID, long messageID){
        // The message ID is passed to both the database and the receipt as a decimal string, for
        // example 1234 becomes "1234".
        mHandler.post(()->{MyApplication.getDatabaseService().markReadForMessage(Long.valueOf(messageID).toString());});
        MessageUtils.markMessageAsRead(XmppConnection.getInstance().getConnection(), friendID, Long.valueOf(messageID).toString());
    }

    public void onDestroy(){
        handlerThread.quit();

    }
}
