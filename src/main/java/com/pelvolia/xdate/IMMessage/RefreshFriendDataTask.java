/*
 * Syncs friends on a background thread. Conversations are refreshed from the UserInfoHolder
 * matcher list, online presence is sent, and matchers missing from the database are stored; then
 * the UI thread gets a ContactUpdateEvent.
 */
package com.pelvolia.xdate.IMMessage;

import android.os.AsyncTask;

import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.callback.UserInfoHolder;
import com.pelvolia.xdate.event.ContactUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class RefreshFriendDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * Presence is sent here because the connection is configured not to send it at login. It does
     * nothing if no connection exists.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // 更新本地好友信息
        AppChatManager.getInstance().refreshConversations(UserInfoHolder.getInstance().getMatcherList());
        // 发送上线信息
        XmppConnection.getInstance().sendOnlinePresence();

        // 将本地数据库中没有的好友存入数据库
        for (Friend friend : UserInfoHolder.getInstance().getMatcherList()) {
            Friend dbFriend = MyApplication.getDatabaseService().getFriend(friend.getId());

            // Only friends absent by id are inserted; existing rows are not overwritten with newer
            // matcher data.
            if (dbFriend == null) {
                MyApplication.getDatabaseService().storeFriend(friend);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        EventBus.getDefault().post(new ContactUpdateEvent());

    }
}
